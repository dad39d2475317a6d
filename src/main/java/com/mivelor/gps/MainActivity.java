/*
 * Hosts a drawer-driven stack of screens (map, favorites, location records, settings), a toolbar
 * that can switch to a search bar, and an address search whose results appear in a popup list.
 * mFragments mirrors the fragment transactions: addFragment pushes a screen or brings it to the
 * top, onKeyDown steps back through the stack, and onPrepareOptionsMenu reads the top entry to
 * pick the toolbar title and actions. A submitted search runs the lookup on a worker thread, which
 * passes the raw reply to handler on the main thread. Tapping a result posts a mock event on the
 * event bus, and events from elsewhere reopen the map or show permission dialogs.
 */
package com.mivelor.gps;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;
import com.mivelor.gps.adapter.GeoAddrAdapter;
import com.mivelor.gps.entity.ApplicationData;
import com.mivelor.gps.entity.EventData;
import com.mivelor.gps.entity.GeoAddress;
import com.mivelor.gps.fragment.NavFavoritesFragment;
import com.mivelor.gps.fragment.NavFragment;
import com.mivelor.gps.fragment.NavLocationRecordsFragment;
import com.mivelor.gps.fragment.NavMapFragment;
import com.mivelor.gps.fragment.NavSettingFragment;
import com.mivelor.gps.util.GeoCodeUtil;
import com.mivelor.gps.util.ParseUtil;
import com.mivelor.gps.weidget.CommonPopupView;
import com.mivelor.gps.weidget.LoadingDialog;
import com.mivelor.gps.weidget.MaxListView;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import service.MockGpsService;
import service.StikcerService;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener,
		SearchView.OnQueryTextListener {

	public static final String FRAGMENT_TAG_MAP = "map_fragment";

	public static final String FRAGMENT_TAG_FAVORITES = "favorites_fragment";

	public static final String FRAGMENT_TAG_HISTORY = "history_fragment";

	public static final String FRAGMENT_TAG_SETTING = "setting_fragment";

	public static final int RC_COARSE_LOCATION = 1002;

	/**
	 * Navigation stack, bottom first. Each tag appears at most once, because addFragment removes
	 * the old entry before re-adding it at the top.
	 */
	private List<NavFragment> mFragments;

	private SearchView mSearchView;

	/**
	 * Last submitted search text, written on the main thread in onQueryTextSubmit and read by
	 * networkTask on its worker thread.
	 */
	private String mQuery = "";

	private Toolbar mToolbar;

	private Toolbar mSearchToolbar;

	/**
	 * The floating button that the result popup drops down from.
	 */
	private FloatingActionButton mTagView;

	private CommonPopupView mPopupView;

	/**
	 * Focusable popup holding the search result list; it is built once in initPopView and reused
	 * for every search.
	 */
	private PopupWindow mSelectPopup;

	private GeoAddrAdapter mAdapter;

	private LoadingDialog mLoadingDialog;

	/**
	 * True between onResume and onPause; handler shows results only while this holds, so a reply
	 * that arrives in the background is dropped.
	 */
	private boolean mIsInForeground = false;

	/**
	 * Request codes that onActivityResult matches to close the dialog that opened the settings
	 * screen.
	 */
	private static final int ALERT_WINDOW_PERMISSION_CODE = 1011;

	private static final int MOCK_GPS_PERMISSION_CODE = 1012;

	/**
	 * Both dialogs are created on the first matching event and reused, so later events only call
	 * show again.
	 */
	private AlertDialog mOverlayPermsDialog;

	private AlertDialog mMockPermsDialog;



	@Override
	protected void onStart() {
		super.onStart();
		// Hides the keyboard and drops focus from the search field each time the activity becomes
		// visible, because onCreate expands the search view.
		if (mSearchView != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm != null) {
				imm.hideSoftInputFromWindow(mSearchView.getWindowToken(), 0);
			}
			mSearchView.clearFocus();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		mIsInForeground = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		mIsInForeground = false;
	}

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		mToolbar = (Toolbar) findViewById(R.id.toolbar);
		mSearchToolbar = (Toolbar) findViewById(R.id.toolbar2);
		mSearchToolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
		mSearchView = (SearchView) findViewById(R.id.searchView);
		// Expands the search view up front, so it appears as an editable field once the search
		// toolbar is shown.
		mSearchView.onActionViewExpanded();
		mSearchView.setOnQueryTextListener(this);

		setSupportActionBar(mToolbar);

		FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
		fab.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View view) {
				Snackbar.make(view, "Replace with your own action", Snackbar.LENGTH_LONG)
						.setAction("Action", null).show();
			}
		});

		DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
		ActionBarDrawerToggle toggle =
				new ActionBarDrawerToggle(this, drawer, mToolbar, R.string.navigation_drawer_open,
						R.string.navigation_drawer_close);
		drawer.setDrawerListener(toggle);
		toggle.syncState();
		NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
		navigationView.setNavigationItemSelectedListener(this);

		// initData must run first, because initView pushes the map screen into mFragments and
		// binds mAdapter to the popup list, and initData creates both.
		initData();
		initView();
		setEvent();
	}

	private void initData() {
		mFragments = new ArrayList<>();
		mAdapter = new GeoAddrAdapter(this);
		// Registration is paired with the unregister call in onDestroy; the onEvent methods below
		// receive bus events only while registered.
		EventBus.getDefault().register(this);
	}

	private void initView() {
		mTagView = (FloatingActionButton) findViewById(R.id.fab);
		getWindow().invalidatePanelMenu(Window.FEATURE_OPTIONS_PANEL);
		// Index -1 creates a new screen, so the map becomes the first and bottom entry of the
		// stack, with search as its toolbar action.
		addFragment(-1, new NavMapFragment(), FRAGMENT_TAG_MAP, R.string.menu_button_map, R.id.ab_search, null);
		initPopView();
	}

	private void setEvent() {
		mToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
			@Override public boolean onMenuItemClick(MenuItem item) {
				// Search hides the normal toolbar, shows the search toolbar and puts focus in the
				// field; the back arrow listener below switches them back.
				if (item.getItemId() == R.id.ab_search) {
					mToolbar.setVisibility(View.GONE);
					mSearchToolbar.setVisibility(View.VISIBLE);
					mSearchView.setFocusable(true);
					mSearchView.setIconified(false);
					mSearchView.requestFocusFromTouch();
				} else if (item.getItemId() == R.id.ab_clear_favorites) {
					// Clearing needs confirmation, and only the posted event carries it out, in
					// whichever subscriber handles it.
					new AlertDialog.Builder(MainActivity.this).setTitle(R.string.list_delete_title)
							.setMessage(R.string.list_delete_content)
							.setNegativeButton(R.string.list_delete_cancel, null)
							.setPositiveButton(R.string.list_delete_sure, new DialogInterface.OnClickListener() {
								@Override public void onClick(DialogInterface dialog, int which) {
									EventBus.getDefault().post(new EventData.OnClearFavoritesEvent());
								}
							}).show();
				} else if (item.getItemId() == R.id.ab_clear_records) {
					new AlertDialog.Builder(MainActivity.this).setTitle(R.string.list_delete_title)
							.setMessage(R.string.list_delete_content)
							.setNegativeButton(R.string.list_delete_cancel, null)
							.setPositiveButton(R.string.list_delete_sure, new DialogInterface.OnClickListener() {
								@Override public void onClick(DialogInterface dialog, int which) {
									EventBus.getDefault().post(new EventData.OnClearRecordsEvent());
								}
							}).show();
				}
				// Returning false leaves the click unconsumed in every branch.
				return false;
			}
		});
		mSearchToolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				mToolbar.setVisibility(View.VISIBLE);
				mSearchToolbar.setVisibility(View.GONE);
			}
		});
	}

	@Override public void onBackPressed() {
		DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
		if (drawer.isDrawerOpen(GravityCompat.START)) {
			drawer.closeDrawer(GravityCompat.START);
		} else {
			super.onBackPressed();
		}
	}

	@Override public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.toolbar, menu);
		return true;
	}

	/**
	 * Runs after each invalidateOptionsMenu call in addFragment. The top entry's showId picks
	 * which of the three actions is visible, and its stored title becomes the toolbar title. It
	 * also switches back to the normal toolbar, which closes any open search bar. Settings is
	 * pushed with showId -1, so it reaches the last branch and all three actions are hidden.
	 */
	@Override public boolean onPrepareOptionsMenu(Menu menu) {
		mToolbar.setVisibility(View.VISIBLE);
		mSearchToolbar.setVisibility(View.GONE);
		// Stays 0 when the stack is empty, which also hides every action.
		int showId = 0;
		if (mFragments != null && mFragments.size() > 0) {
			NavFragment fragment = mFragments.get(mFragments.size() - 1);
			showId = fragment.getShowId();
			mToolbar.setTitle(fragment.getTitle());
		}
		if (showId == R.id.ab_search) {
			menu.findItem(R.id.ab_search).setVisible(true);
			menu.findItem(R.id.ab_clear_favorites).setVisible(false);
			menu.findItem(R.id.ab_clear_records).setVisible(false);
		} else if (showId == R.id.ab_clear_records) {
			menu.findItem(R.id.ab_search).setVisible(false);
			menu.findItem(R.id.ab_clear_favorites).setVisible(false);
			menu.findItem(R.id.ab_clear_records).setVisible(true);
		} else if (showId == R.id.ab_clear_favorites) {
			menu.findItem(R.id.ab_search).setVisible(false);
			menu.findItem(R.id.ab_clear_favorites).setVisible(true);
			menu.findItem(R.id.ab_clear_records).setVisible(false);
		} else {
			menu.findItem(R.id.ab_search).setVisible(false);
			menu.findItem(R.id.ab_clear_favorites).setVisible(false);
			menu.findItem(R.id.ab_clear_records).setVisible(false);
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		//noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Each drawer entry reuses the screen with its tag if it is already stacked (index >= 0),
	 * otherwise it creates one, and addFragment brings it to the top. Share leaves the stack
	 * unchanged. The drawer closes in every case.
	 */
	@SuppressWarnings("StatementWithEmptyBody")
	@Override public boolean onNavigationItemSelected(MenuItem item) {
		// Handle navigation view item clicks here.
		int id = item.getItemId();

		NavFragment fragment;
		int index;
		if (id == R.id.nav_map) {
			index = getAddIndex(FRAGMENT_TAG_MAP);
			if (index >= 0) {
				fragment = mFragments.get(index);
			} else {
				fragment = new NavMapFragment();
			}
			addFragment(index, fragment, FRAGMENT_TAG_MAP, R.string.menu_button_map, R.id.ab_search, null);
		} else if (id == R.id.nav_favorites) {
			index = getAddIndex(FRAGMENT_TAG_FAVORITES);
			if (index >= 0) {
				fragment = mFragments.get(index);
			} else {
				fragment = new NavFavoritesFragment();
			}
			addFragment(index, fragment, FRAGMENT_TAG_FAVORITES, R.string.menu_button_favorites,
					R.id.ab_clear_favorites, null);
		} else if (id == R.id.nav_location_records) {
			index = getAddIndex(FRAGMENT_TAG_HISTORY);
			if (index >= 0) {
				fragment = mFragments.get(index);
			} else {
				fragment = new NavLocationRecordsFragment();
			}
			addFragment(index, fragment, FRAGMENT_TAG_HISTORY, R.string.menu_button_location_records,
					R.id.ab_clear_records, null);
		} else if (id == R.id.nav_setting) {
			index = getAddIndex(FRAGMENT_TAG_SETTING);
			if (index >= 0) {
				fragment = mFragments.get(index);
			} else {
				fragment = new NavSettingFragment();
			}
			addFragment(index, fragment, FRAGMENT_TAG_SETTING, R.string.menu_button_setting, -1, null);
		} else if (id == R.id.nav_share) {
			share(this);
		}

		DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
		drawer.closeDrawer(GravityCompat.START);
		return true;
	}

	/**
	 * 分享
	 *
	 * @param context 上下文
	 */
	public void share(Context context) {
		// Sends a plain-text store link to any app that handles ACTION_SEND; startActivity throws
		// ActivityNotFoundException if no app does.
		String downloadUrl = "https://play.google.com/store/apps/details?id=com.mivelor.gps";
		Intent sendIntent = new Intent();
		sendIntent.setAction(Intent.ACTION_SEND);
		sendIntent.putExtra(Intent.EXTRA_TEXT, downloadUrl);
		sendIntent.setType("text/plain");
		context.startActivity(sendIntent);
	}

	/**
	 * When index >= 0 the screen already exists, so every stacked screen is hidden, this one is
	 * reloaded and shown, and its old entry is removed so it can be re-added on top. When index <
	 * 0 a new screen is added without hiding the current ones. rFragment, if given, is dropped
	 * from the stack and removed after the push; back navigation uses this to discard the screen
	 * being left.
	 */
	private void addFragment(int index, NavFragment mFragment, String tag, @StringRes int title, int showId,
			NavFragment rFragment) {
		mToolbar.setTitle(title);
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// Example: for stack [map, favorites] and a reopened map, index is 0. Both screens are
		// hidden, the map is reloaded and shown, then removed at 0 and added again, giving
		// [favorites, map].
		if (index >= 0) {
			//已经加载
			for (NavFragment f : mFragments) {
				ft.hide(f);
			}
			mFragment.reloadData();
			ft.show(mFragment);
			// The removal comes after the loop, because removing from mFragments inside the
			// for-each would throw ConcurrentModificationException.
			mFragments.remove(index);
		} else {
			// Only new screens get showId and title stored here; a reused screen keeps the values
			// set when it was first added.
			mFragment.setShowId(showId);
			mFragment.setTitle(title);
			ft.add(R.id.content_main_2, mFragment, tag);
		}
		mFragments.add(mFragment);
		if (rFragment != null) {
			mFragments.remove(rFragment);
			ft.remove(rFragment);
		}
		// mFragments is updated at once while commit only schedules the transaction, so the menu
		// refresh below already sees the new top entry.
		ft.commit();
		invalidateOptionsMenu();
	}

	/**
	 * Back on the map screen (showId ab_search) asks whether to quit when no mock service is
	 * running; otherwise it sends the user to the home screen and does not finish the activity.
	 * Back on any other screen returns to the entry below and discards the current one. Other keys
	 * go to the superclass.
	 */
	@Override public boolean onKeyDown(int keyCode, KeyEvent event) {
		int index = mFragments.size() - 1;
		NavFragment fragment = null;
		boolean handled = true;
		if (keyCode == KeyEvent.KEYCODE_BACK && index >= 0) {
			fragment = mFragments.get(index);
			if (fragment.getShowId() == R.id.ab_search) {
				if (!ApplicationData.getInstance().isMockServiceRunning()) {
					new AlertDialog.Builder(this).setTitle(R.string.app_quit_perms_title)
							.setMessage(R.string.app_quit_perms_content)
							.setPositiveButton(R.string.app_quit_perms_sure, new DialogInterface.OnClickListener() {
								@Override public void onClick(DialogInterface dialog, int which) {
									finish();
								}
							}).setNegativeButton(R.string.app_quit_perms_cancel,
							new DialogInterface.OnClickListener() {
								@Override public void onClick(DialogInterface dialog, int which) {
								}
							}).show();
				} else {
					Intent intent = new Intent(Intent.ACTION_MAIN);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.addCategory(Intent.CATEGORY_HOME);
					startActivity(intent);
				}
			} else {
				// The map entry is never removed, because only a non-map top screen is passed as
				// rFragment, so a non-map top always has an entry below it. Example: [map,
				// favorites, records] gives previous = favorites at 1; addFragment moves it up and
				// removes records, leaving [map, favorites].
				NavFragment previous = mFragments.get(mFragments.size() - 2);
				addFragment(mFragments.size() - 2, previous, previous.getTag(), previous.getTitle(),
						previous.getShowId(), fragment);
			}
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	/**
	 * Stores the query for networkTask, closes the keyboard and starts the lookup; returning true
	 * tells the SearchView the submit was handled.
	 */
	@Override public boolean onQueryTextSubmit(String query) {
		mQuery = query;
		if (mSearchView != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm != null) {
				imm.hideSoftInputFromWindow(mSearchView.getWindowToken(), 0);
			}
			mSearchView.clearFocus();
		}
		queryAddress();
		return true;
	}

	@Override public boolean onQueryTextChange(String newText) {
		return false;
	}

	/**
	 * Each submit starts a new thread; handler dismisses the loading dialog when the reply
	 * arrives. Two quick submits start two threads, and both read the current mQuery.
	 */
	private void queryAddress() {
		showLoading();
		new Thread(networkTask).start();
	}

	/**
	 * Created on the main thread during construction, so it uses the main looper and handleMessage
	 * can update the popup and adapter.
	 */
	Handler handler = new Handler() {
		@Override public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String val = msg.getData().getString("value");
			List<GeoAddress> addrList = null;
			try {
				// A failed lookup returns an empty string, which makes this constructor throw
				// JSONException; it is caught below, so the loading dialog is still dismissed.
				JSONObject jsonObject = new JSONObject(val);
				// The reply is a JSON object, and its results array is parsed into GeoAddress
				// items.
				addrList = ParseUtil.parseArray(jsonObject.getString("results"), GeoAddress.class);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Results show only when there is at least one and the activity is in the foreground;
			// the loading dialog is dismissed either way.
			if (addrList != null && addrList.size() > 0 && mIsInForeground) {
				mAdapter.setDatas(addrList);
				mSelectPopup.showAsDropDown(mTagView);
			}
			dismissLoading();
		}
	};

	/**
	 * Runs on the worker thread started by queryAddress and passes the result string back in a
	 * Bundle under the key value, which handler reads.
	 */
	Runnable networkTask = new Runnable() {
		@Override public void run() {
			String result = GeoCodeUtil.getFromLocationName(mQuery);
			Message msg = new Message();
			Bundle data = new Bundle();
			data.putString("value", result);
			msg.setData(data);
			handler.sendMessage(msg);
		}
	};

	/**
	 * Builds the result popup once. Tapping a row whose view tag holds a GeoAddress posts a mock
	 * event with its coordinates, formatted address and country, then closes the popup. A tap on
	 * the popup's own view also closes it.
	 */
	private void initPopView() {
		mPopupView = new CommonPopupView(this);
		MaxListView mListView = this.mPopupView.getListView();
		mListView.setListViewHeight(650);
		mListView.setAdapter(this.mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				GeoAddress address = (GeoAddress) view.getTag();
				if (address != null) {
					EventData.OnMockEvent event = new EventData.OnMockEvent();
					event.setLat(GeoCodeUtil.getLat(address));
					event.setLng(GeoCodeUtil.getLng(address));
					event.setAddress(address.getFormatted_address());
					event.setCountry(GeoCodeUtil.getLocationCountry(address));
					EventBus.getDefault().post(event);
				}
				mSelectPopup.dismiss();
			}
		});

		// -1 for width and height is MATCH_PARENT, so the popup fills the window; the last
		// argument makes it focusable.
		this.mSelectPopup = new PopupWindow(this.mPopupView, -1, -1, true);
		this.mSelectPopup.setFocusable(true);
		this.mSelectPopup.setOutsideTouchable(true);
		this.mSelectPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override public void onDismiss() {

			}
		});
		this.mPopupView.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				mSelectPopup.dismiss();
			}
		});
	}

	/**
	 * Opens the map with the event's coordinates. A new map screen gets them through its
	 * constructor; an existing one gets them through setLatlng before addFragment reloads it and
	 * moves it to the top.
	 */
	public void onEvent(EventData.OnStartMockFragment event) {
		if (event != null) {
			double lat = event.getLat();
			double lng = event.getLng();
			LatLng latLng = new LatLng(lat, lng);
			int index = getAddIndex(FRAGMENT_TAG_MAP);
			NavMapFragment fragment;
			if (index < 0) {
				fragment = new NavMapFragment(latLng);
			} else {
				// The map tag is only ever paired with NavMapFragment instances in this activity,
				// which is what this cast relies on.
				fragment = (NavMapFragment) mFragments.get(index);
				fragment.setLatlng(latLng);
			}
			addFragment(index, fragment, FRAGMENT_TAG_MAP, R.string.menu_button_map, R.id.ab_search, null);
		}
	}

	/**
	 * Asks for the overlay permission. Outside touches and the back key are ignored, so the dialog
	 * stays until its button opens the overlay settings screen. onActivityResult and onDestroy
	 * also close it.
	 */
	public void onEvent(EventData.OnOverAppPermsEvent event) {
		if (mOverlayPermsDialog == null) {
			mOverlayPermsDialog = new AlertDialog.Builder(this).setTitle(R.string.app_draw_over_perms_title)
					.setMessage(R.string.app_draw_over_perms_content)
					.setPositiveButton(R.string.app_mock_perms_setting, new DialogInterface.OnClickListener() {
						@Override public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
									Uri.parse("package:" + getPackageName()));
							startActivityForResult(intent, ALERT_WINDOW_PERMISSION_CODE);
						}
					}).show();
			mOverlayPermsDialog.setCanceledOnTouchOutside(false);
			mOverlayPermsDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					// Consumes the back key so it cannot dismiss the dialog; other keys pass
					// through.
					return keyCode == KeyEvent.KEYCODE_BACK;
				}
			});
		} else {
			mOverlayPermsDialog.show();
		}
	}

	/**
	 * Same pattern for the mock location setting, opening the developer settings screen; if no
	 * activity handles that screen, a toast is shown instead.
	 */
	public void onEvent(EventData.OnMockPermsEvent event) {
		if (mMockPermsDialog == null) {
			mMockPermsDialog = new AlertDialog.Builder(this).setTitle(R.string.app_mock_perms_title)
					.setMessage(R.string.app_mock_perms_content)
					.setPositiveButton(R.string.app_mock_perms_setting, new DialogInterface.OnClickListener() {
						@Override public void onClick(DialogInterface dialog, int which) {
							try {
								Intent devIntent = new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS);
								startActivityForResult(devIntent, MOCK_GPS_PERMISSION_CODE);
							} catch (ActivityNotFoundException anfe) {
								Toast.makeText(MainActivity.this, R.string.app_developer_mode_toast, Toast.LENGTH_SHORT)
										.show();
							} catch (SecurityException e) {
							}
						}
					}).show();
			mMockPermsDialog.setCanceledOnTouchOutside(false);
			mMockPermsDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					return keyCode == KeyEvent.KEYCODE_BACK;
				}
			});
		} else {
			mMockPermsDialog.show();
		}
	}

	@Override public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
			@NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	/**
	 * Created on first use and shown only if not already showing, so overlapping searches show a
	 * single dialog.
	 */
	private void showLoading() {
		if (mLoadingDialog == null) {
			mLoadingDialog = new LoadingDialog(this);
		}
		if (!mLoadingDialog.isShowing()) {
			mLoadingDialog.showDialog();
		}
	}

	private void dismissLoading() {
		if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
			mLoadingDialog.dismissDialog();
		}
	}

	/**
	 * Stops both services and unregisters from the bus to match initData. It also dismisses any
	 * permission dialog still showing, so none outlives its window.
	 */
	@Override protected void onDestroy() {
		stopService(new Intent(MainActivity.this, MockGpsService.class));
		stopService(new Intent(MainActivity.this, StikcerService.class));
		EventBus.getDefault().unregister(this);
		if (mOverlayPermsDialog != null && mOverlayPermsDialog.isShowing()) {
			mOverlayPermsDialog.dismiss();
		}
		if (mMockPermsDialog != null && mMockPermsDialog.isShowing()) {
			mMockPermsDialog.dismiss();
		}
		super.onDestroy();
	}

	/**
	 * Linear scan by fragment tag. Returns -1 when the list is empty or nothing matches, otherwise
	 * the last matching index, which is the only one because each tag is stacked once.
	 */
	private int getAddIndex(String tag) {
		int index = -1;
		if (mFragments != null && mFragments.size() > 0) {
			NavFragment fragment;
			for (int i = 0; i < mFragments.size(); i++) {
				fragment = mFragments.get(i);
				if (TextUtils.equals(fragment.getTag(), tag)) {
					index = i;
				}
			}
		}
		return index;
	}

	/**
	 * When the settings screen returns, closes the dialog that launched it, whatever the result
	 * code; the next permission event shows it again.
	 */
	@Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == ALERT_WINDOW_PERMISSION_CODE) {
			if (mOverlayPermsDialog != null && mOverlayPermsDialog.isShowing()) {
				mOverlayPermsDialog.dismiss();
			}
		}
		if (requestCode == MOCK_GPS_PERMISSION_CODE) {
			if (mMockPermsDialog != null && mMockPermsDialog.isShowing()) {
				mMockPermsDialog.dismiss();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
