/*
 * Shows one day's punch-clock records in a RecyclerView and lets the user punch in, add a remark
 * to a record, or pick another day to view. onCreate runs findView and then initData. initData
 * starts location updates, reads the Wi-Fi name and device id into static fields, creates
 * SigninModel with this activity as its listener, sends the first user and record queries, wires
 * the adapter and finally registers WorkWifiBroacast. Every server reply comes back through
 * OnMessageResponse, which picks a branch by URL suffix and then updates views or reloads records.
 * The receiver keeps Net_Type and WifiNameAndMac current and repaints the adapter's network row,
 * while MyLocationListener keeps mWGSLoc current for punches.
 */
package com.garsavan.work.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.external.androidquery.callback.AjaxStatus;
import com.garsavan.gps.Gps;
import com.garsavan.gps.MyApplication;
import com.garsavan.gps.PositionUtil;
import com.garsavan.gps.R;
import com.garsavan.work.adapter.TraceListAdapter;
import com.garsavan.work.bean.WorkBean;
import com.garsavan.work.config.ConfigWork;
import com.garsavan.work.model.SigninModel;
import com.garsavan.work.util.DateUtil;
import com.garsavan.work.util.DeviceUtil;
import com.insthub.BeeFramework.model.BusinessStringResponse;
import com.thinkcool.circletextimageview.CircleTextImageView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;

/**
 * Implements BusinessStringResponse so SigninModel can hand each raw reply string, together with
 * the request URL, to OnMessageResponse.
 */
public class TimeTraceActivity extends Activity implements BusinessStringResponse {
	private RecyclerView rvTrace;
	private TraceListAdapter adapter;
	/**
	 * Given to the adapter at construction; query results reach the adapter through setData with a
	 * fresh list, not through this one.
	 */
	private List<WorkBean> traceList = new ArrayList<>(4);
	/**
	 * Created in initData; the date picker and row callbacks only use it on later clicks, after
	 * initData has finished, so it is set by then.
	 */
	SigninModel modle;
	TextView phone;
	// 个人 信息
	TextView tv_user_name;
	TextView tv_user_com;
	// 顶部标题
	TextView titile;
	TextView tv_time;
	LinearLayout ll_nopager;
	LinearLayout ll_time;
	private ImageButton left_button;
	private ImageButton right_button;
	/**
	 * Static, so the value outlives this activity and is shared with any other instance. It is set
	 * by the probe in initData and then by the receiver callbacks, and it decides both the dialog
	 * text and the client type sent with a punch or remark.
	 */
	public static int Net_Type = 0;// 0 无网络 1流量 2 wifi
	/**
	 * Keeps its previous value, which is null on a first run, if the device id lookup throws.
	 */
	public static String imei;// 设备号
	/**
	 * The literal text "null" in slot 0 means no Wi-Fi, and initData tests for it. The receiver
	 * stores the router MAC in slot 1 with colons turned into hyphens, so "aa:bb" becomes "aa-bb",
	 * and that slot is sent with every punch and remark.
	 */
	public static String[] WifiNameAndMac = { "null", "null" };// 0wifi名称 1 路由器MAC
	private LocationClient mLocationClient;
	CircleTextImageView head_icon;// 头像
	/**
	 * Registered in initReceiver and unregistered in onDestroy; both calls use this same instance.
	 */
	WorkWifiBroacast myReceiver;// 广播

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so the order of these two calls
		// matters.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_time_trace);
		// findView must run first because initData gives rvTrace its layout manager and adapter.
		findView();
		initData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// mLocationClient is created at the start of initData, so it exists once onCreate has
		// finished.
		mLocationClient.stop();// 停止定位服务
		unregisterReceiver(myReceiver);
	}

	private void findView() {
		rvTrace = (RecyclerView) findViewById(R.id.rvTrace);
	}

	private void initData() {
		// Started first so fixes can arrive while the rest of the screen is built; until the first
		// fix, mWGSLoc stays the default Gps object.
		initLocation();

		right_button = (ImageButton) findViewById(R.id.right_button);
		right_button.setVisibility(View.VISIBLE);
		right_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent in = new Intent(TimeTraceActivity.this,
						LookActivity.class);
				startActivity(in);
			}
		});
		left_button = (ImageButton) findViewById(R.id.left_button);
		left_button.setVisibility(View.VISIBLE);
		left_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				finish();
			}
		});
		titile = (TextView) findViewById(R.id.title_text);
		titile.setVisibility(View.VISIBLE);
		titile.setText("打卡签到");

		head_icon = (CircleTextImageView) findViewById(R.id.head_icon);
		tv_user_name = (TextView) findViewById(R.id.tv_user_name);
		tv_user_com = (TextView) findViewById(R.id.tv_user_com);
		// Today's date, read once. Calendar.MONTH is zero-based, so every date string built from
		// month adds 1.
		calendar = Calendar.getInstance();
		year = calendar.get(Calendar.YEAR);
		month = calendar.get(Calendar.MONTH);
		day = calendar.get(Calendar.DAY_OF_MONTH);
		// 无数据
		ll_nopager = (LinearLayout) findViewById(R.id.ll_nopager);
		ll_time = (LinearLayout) findViewById(R.id.ll_time);
		ll_time.setOnClickListener(new View.OnClickListener() {

			@Override
			@SuppressLint("NewApi")
			@TargetApi(Build.VERSION_CODES.HONEYCOMB)
			public void onClick(View v) {
				DatePickerDialog dialog = null;
				System.out.println("android 版本 " + Build.VERSION.SDK_INT);
				// Before Lollipop the platform default dialog theme is used; from Lollipop on, the
				// Material light dialog theme is passed. Both listeners do the same work.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
					dialog = new DatePickerDialog(TimeTraceActivity.this,
							// 绑定监听器
							new DatePickerDialog.OnDateSetListener() {
								// There is one flag per listener, and a new listener is built on
								// each click. So only the first successful onDateSet of a given
								// dialog sends a query, and any later call on it only logs.
								boolean mFired = false;

								@Override
								public void onDateSet(DatePicker view, int year,
										int monthOfYear, int dayOfMonth) {
									if (mFired) {
										System.out.println("第二次 ");
									} else {
										System.out.println("第一次 ");
										// When MyApplication.wyh is null or empty, the query is
										// skipped with a toast asking the user to log in. mFired
										// stays false, so a later onDateSet from the same dialog
										// can still go through.
										if (MyApplication.wyh == null || MyApplication.wyh.equals("")) {
											Toast.makeText(
													TimeTraceActivity.this,
													"请登录后重试",
													Toast.LENGTH_SHORT).show();
											return;
										}
										mFired = true;
										// 更新日期
										String date = year
												+ "-"
												+ ((monthOfYear + 1 < 10) ? "0"
														+ (monthOfYear + 1)
														: (monthOfYear + 1))
												+ "-"
												+ ((dayOfMonth < 10) ? "0"
														+ dayOfMonth
														: dayOfMonth);
										// The dash form goes to the server and the dot form goes
										// to the label. Month and day are zero-padded, so
										// monthOfYear 2 and dayOfMonth 5 give "03" and "05".
										String date1 = year
												+ "."
												+ ((monthOfYear + 1 < 10) ? "0"
														+ (monthOfYear + 1)
														: (monthOfYear + 1))
												+ "."
												+ ((dayOfMonth < 10) ? "0"
														+ dayOfMonth
														: dayOfMonth);
										System.out.println(date + "");
										tv_time.setText(date1);
										// The reply arrives in the SIGNIN_GET branch of
										// OnMessageResponse, which replaces the whole list.
										modle.getSigninOntherDay(date + "");
									}
								}
								// 传入当前的年月日，可以将选择器初始化为当前时间
							}, TimeTraceActivity.this.year,
							TimeTraceActivity.this.month,
							TimeTraceActivity.this.day);
				} else {
					dialog = new DatePickerDialog(TimeTraceActivity.this,
							android.R.style.Theme_Material_Light_Dialog,
							// 绑定监听器
							new DatePickerDialog.OnDateSetListener() {
								boolean mFired = false;

								@Override
								public void onDateSet(DatePicker view, int year,
										int monthOfYear, int dayOfMonth) {
									if (mFired) {
										System.out.println("第二次 ");
									} else {
										System.out.println("第一次 ");
										if (MyApplication.wyh == null || MyApplication.wyh.equals("")) {
											Toast.makeText(
													TimeTraceActivity.this,
													"请登录后重试",
													Toast.LENGTH_SHORT).show();
											return;
										}
										mFired = true;
										// 更新日期
										String date = year
												+ "-"
												+ ((monthOfYear + 1 < 10) ? "0"
														+ (monthOfYear + 1)
														: (monthOfYear + 1))
												+ "-"
												+ ((dayOfMonth < 10) ? "0"
														+ dayOfMonth
														: dayOfMonth);
										String date1 = year
												+ "."
												+ ((monthOfYear + 1 < 10) ? "0"
														+ (monthOfYear + 1)
														: (monthOfYear + 1))
												+ "."
												+ ((dayOfMonth < 10) ? "0"
														+ dayOfMonth
														: dayOfMonth);
										System.out.println(date + "");
										tv_time.setText(date1);
										modle.getSigninOntherDay(date + "");
									}
								}
								// 传入当前的年月日，可以将选择器初始化为当前时间
							}, TimeTraceActivity.this.year,
							TimeTraceActivity.this.month,
							TimeTraceActivity.this.day);
				}

				// Leaves only the spinner picker, without the calendar grid.
				dialog.getDatePicker().setCalendarViewShown(false);
				dialog.show();
			}
		});
		ll_time.postDelayed(new Runnable() {

			@Override
			public void run() {
			}
		}, 6 * 1000);

		// tv_time is looked up after the picker listener that writes to it was created; this works
		// because that listener only runs on a later click.
		tv_time = (TextView) findViewById(R.id.tv_time);
		// The label starts at today, in the same dotted, zero-padded form the picker writes.
		String date1 = year
				+ "."
				+ ((month + 1 < 10) ? "0" + (month + 1) : (month + 1)) + "."
				+ ((day < 10) ? "0" + day : day);
		System.out.println(date1 + "");
		tv_time.setText(date1);

		try {
			// Any result other than a real Wi-Fi name sets Net_Type to 1, including no network at
			// all; only the receiver sets 0. If the call throws, both statics keep their earlier
			// values.
			WifiNameAndMac = DeviceUtil
					.getConnectedWifiMacAddress(TimeTraceActivity.this);
			if (!WifiNameAndMac[0].equals("null")) {
				Net_Type = 2;
			} else {
				Net_Type = 1;
			}
		} catch (Exception e) {
			System.out.println("getConnectedWifiMacAddress error");
		}
		try {
			// 设备号
			imei = DeviceUtil.getDeviceId(TimeTraceActivity.this);
		} catch (Exception e) {
			System.out.println("getDeviceId error");
		}
		// The listener must be added before the first requests so that their replies reach
		// OnMessageResponse.
		modle = new SigninModel(this);
		modle.addResponseListener(this);
		// 获取个人信息
		modle.getUser();
		// 查询签到记录
		String date = DateUtil.getCurrentDate();
		// Loads today's records; a reply with Status 1 also hides the no-data view.
		modle.getSigninOntherDay(date);

		adapter = new TraceListAdapter(this, traceList);

		adapter.setClickCallback(new TraceListAdapter.Callback() {

			@Override
			public void click(View v, final int position) {
				// Row buttons report back here by view id, together with the adapter position of
				// their row.
				switch (v.getId()) {
				case R.id.iv_punch:
					final SweetAlertDialog d = new SweetAlertDialog(
							TimeTraceActivity.this,
							SweetAlertDialog.WARNING_TYPE);
					d.setCanceledOnTouchOutside(true);
					d.setCancelable(true);
					d.setTitleText("请确认打卡！");
					// The text reflects Net_Type when the dialog opens, but the request below
					// reads it again at confirm time. A network change in between therefore
					// changes what is sent.
					if (Net_Type == 2) {
						d.setContentText("已经连接wifi："
								+ TimeTraceActivity.WifiNameAndMac[0]);
					} else if (Net_Type == 1) {
						d.setContentText("注意 ： 非wifi打卡");
					} else {
						d.setContentText("注意 ： 网络异常");
					}

					d.setConfirmText("确定");
					d.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {

						@Override
						public void onClick(SweetAlertDialog sweetAlertDialog) {
							if (Net_Type == 2) {
								// Only the client type differs between the two calls; mWGSLoc,
								// imei and slot 1 of WifiNameAndMac go in both cases. The reply
								// lands in the SIGNIN_PUNCH branch.
								modle.signin(
										ConfigWork.ANDROID_ClentType_WIFI,
										mWGSLoc, imei,
										TimeTraceActivity.WifiNameAndMac[1]);
							} else {
								modle.signin(
										ConfigWork.ANDROID_ClentType_IMEI,
										mWGSLoc, imei,
										TimeTraceActivity.WifiNameAndMac[1]);
							}
							d.dismiss();
						}
					});
					d.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {

						@Override
						public void onClick(SweetAlertDialog sweetAlertDialog) {
							System.out.println("2222222222");
							d.dismiss();
						}
					});

					d.show();
					break;
				case R.id.changeStation_patch:
					System.out.println("补卡 ");
					Toast.makeText(TimeTraceActivity.this, "补卡功能未开放",
							Toast.LENGTH_SHORT).show();
					break;
				// Opens a remark dialog for this row; the position is sent as the record index.
				case R.id.changeStation:
					System.out.println("早退 第几个 " + position);

					AlertDialog.Builder builder = new AlertDialog.Builder(
							TimeTraceActivity.this);
					View mView = View.inflate(TimeTraceActivity.this,
							R.layout.dialog_edit, null);
					builder.setView(mView);
					// With the back key disabled, the dialog closes only through its ok, cancel or
					// close controls.
					builder.setCancelable(false); // 设置返回键失效

					final AlertDialog dialog = builder.create();

					final EditText beizu_edit;
					ImageView beizu_close;
					TextView ok, cancel;
					beizu_edit = (EditText) mView
							.findViewById(R.id.beizu_edit);
					beizu_close = (ImageView) mView
							.findViewById(R.id.beizu_close);

					ok = (TextView) mView.findViewById(R.id.beizu_ok);
					cancel = (TextView) mView.findViewById(R.id.beizu_cancel);
					ok.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Empty text or more than 40 characters only shows a toast and leaves
							// the dialog open for correction; a remark of exactly 40 characters is
							// accepted.
							if (beizu_edit.getText() == null
									|| beizu_edit.getText().toString()
											.equals("")) {
								Toast.makeText(TimeTraceActivity.this,
										"请输入备注", Toast.LENGTH_SHORT).show();
							} else {
								System.out
										.println("beizu_edit.getText()  "
												+ beizu_edit.getText()
												+ " len "
												+ beizu_edit.getText()
														.toString().length());
								if (beizu_edit.getText().toString().length() > 40) {
									Toast.makeText(TimeTraceActivity.this,
											"备注太长，请输入40字以内",
											Toast.LENGTH_SHORT).show();

								} else {
									// Uses the same client-type choice as the punch. The position
									// goes as text, so row 3 is sent as "3". The reply lands in
									// the SIGNIN_UP branch.
									if (Net_Type == 2) {
										modle.updatesignin(
												ConfigWork.ANDROID_ClentType_WIFI,
												mWGSLoc,
												imei,
												TimeTraceActivity.WifiNameAndMac[1],
												position + "", "" + beizu_edit.getText());
									} else {
										modle.updatesignin(
												ConfigWork.ANDROID_ClentType_IMEI,
												mWGSLoc,
												imei,
												TimeTraceActivity.WifiNameAndMac[1],
												position + "", "" + beizu_edit.getText());
									}
									dialog.dismiss();
								}
							}
						}
					});
					cancel.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
					beizu_close.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
					dialog.show();
					break;
				}
			}
		});
		// updateItem only repaints when the manager is a LinearLayoutManager, which is the type
		// set here.
		rvTrace.setLayoutManager(new LinearLayoutManager(this));
		rvTrace.setAdapter(adapter);
		rvTrace.postDelayed(new Runnable() {

			@Override
			public void run() {
			}
		}, 3 * 1000);  
		// Registered last because its callbacks call adapter.getNetPosition and updateItem, which
		// need the adapter and the list view in place.
		initReceiver();
	}

	private void initReceiver() {
		myReceiver = new WorkWifiBroacast();
		IntentFilter intentFilter = new IntentFilter();
		// Of the three actions, only CONNECTIVITY_ACTION leads to a listener call; the other two
		// are only logged.
		intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(myReceiver, intentFilter);
		myReceiver.SetOnUpdateUIListenner(new UpdateUIListenner() {

			@Override
			public void UpdateUI_Wifi(String name, String wifimac) {
				System.out.println("UpdateUI_Wifi");
				// Each callback updates the static network state first and then repaints the
				// network row, so a punch confirmed afterwards uses the new values.
				Net_Type = 2;
				
				TimeTraceActivity.WifiNameAndMac[0] = name;
				// The MAC is stored with hyphens, the form sent to the server, while the name is
				// kept exactly as received.
				TimeTraceActivity.WifiNameAndMac[1] = wifimac.replaceAll(":", "-");
				int p = adapter.getNetPosition();
				updateItem(2, name,p);
			}

			@Override
			public void UpdateUI_No() {
				System.out.println("UpdateUI_No");
				Net_Type = 0;
				int p = adapter.getNetPosition();
				updateItem(0, "网络异常",p);
			}

			@Override
			public void UpdateUI_NetFlow(String flow) {
				System.out.println("UpdateUI_NetFlow");
				Net_Type = 1;
				int p = adapter.getNetPosition();
				updateItem(1, flow,p);
			}

		});
	}

	/** 更新WIFI状态*/
	public interface UpdateUIListenner {
		/** 更新wifi 状态 */
		public void UpdateUI_Wifi(String name, String wifimac);

		public void UpdateUI_No();

		public void UpdateUI_NetFlow(String flow);
	}

	/**
	 * Repaints one row in place instead of rebinding it through the adapter. The row is touched
	 * only if position lies between the first and last visible positions. Its child index is
	 * position minus the first visible one: with first 2 and position 4, the third child is
	 * changed. A row that is off screen keeps its old look until the adapter binds it again.
	 */
	private void updateItem(int type, String what,int position) {
		System.out.println("type  " + type+ " position  "+position);
		RecyclerView.LayoutManager layoutManager = rvTrace.getLayoutManager();
		if (layoutManager instanceof LinearLayoutManager) {
			// 下面就是一些刷新的基本处理
			LinearLayoutManager linearManager = (LinearLayoutManager) layoutManager;
			int lastItemPosition = linearManager
					.findLastVisibleItemPosition();
			int firstItemPosition = linearManager
					.findFirstVisibleItemPosition();

			System.out.println("lastItemPosition " + lastItemPosition
					+ "  firstItemPosition " + firstItemPosition);
			if (position >= firstItemPosition
					&& position <= lastItemPosition) {
				View view = rvTrace.getChildAt(position
						- firstItemPosition);
				if (view != null) {
					System.out.println("(view 存在");
					TextView tvWifiName = (TextView) view
							.findViewById(R.id.tvWifiName);
					TextView tvAcceptStation = (TextView) view
							.findViewById(R.id.tvAcceptStation);
					TextView tvNowTime = (TextView) view
							.findViewById(R.id.tvNowTime);
					ImageView ivwork = (ImageView) view
							.findViewById(R.id.ivwork);
					ImageView iv_punch = (ImageView) view
							.findViewById(R.id.iv_punch);
					// Types 0 and 1 share the failure icon, the plain selector and the same time
					// color, and differ only in their texts. Only type 2 uses the success icon,
					// the blue selector and blue time text.
					switch (type) {
					case 0:// 网络异常
						// Each view is checked separately, so a row whose layout lacks some of
						// these views is still repainted as far as it can be.
						if (tvWifiName != null) {
							tvWifiName.setText("");
						}
						if (tvAcceptStation != null) {
							tvAcceptStation.setText("未连接网络");
						}
						if (ivwork != null) {
							ivwork.setBackgroundResource(R.drawable.work_status_failed);
						}
						if (iv_punch != null) {
							iv_punch.setBackgroundResource(R.drawable.circle_selector);
						}
						if (tvNowTime != null) {
							tvNowTime.setTextColor(getResources().getColor(
									R.color.work_text_qing));
						}
						break;
					case 1:// 流量
						if (tvWifiName != null) {
							tvWifiName.setText(what);
						}
						if (tvAcceptStation != null) {
							tvAcceptStation.setText("当前联网方式：");
						}
						if (ivwork != null) {
							ivwork.setBackgroundResource(R.drawable.work_status_failed);
						}
						if (iv_punch != null) {
							iv_punch.setBackgroundResource(R.drawable.circle_selector);
						}
						if (tvNowTime != null) {
							tvNowTime.setTextColor(getResources().getColor(
									R.color.work_text_qing));
						}
						break;
					case 2:// wifi
						if (tvWifiName != null) {
							tvWifiName.setText(what);
						}
						if (tvAcceptStation != null) {
							tvAcceptStation.setText("已连接WiFi：");
						}
						if (ivwork != null) {
							ivwork.setBackgroundResource(R.drawable.work_status_suc);
						}
						if (iv_punch != null) {
							iv_punch.setBackgroundResource(R.drawable.circle_blue_selector);
						}
						if (tvNowTime != null) {
							tvNowTime.setTextColor(getResources().getColor(
									R.color.work_circle_text_blue));
						}
						break;

					default:
						break;
					}
				} else {
					System.out.println("(view 不存在");
				}
			}
		}
	}

	/**
	 * Set once in initData and used as the picker's starting date. A pick does not change them, so
	 * the picker always reopens at today.
	 */
	private int year;
	private int month;
	private int day;
	private Calendar calendar;

	/** 更新 wifi */
	public class WorkWifiBroacast extends BroadcastReceiver {
		public WorkWifiBroacast(Handler handler) {
			this.handler = handler;
		}

		/**
		 * Used by initReceiver. The listener must then be set with SetOnUpdateUIListenner before a
		 * connectivity broadcast arrives, because onReceive calls it directly.
		 */
		public WorkWifiBroacast() {
			super();
		}

		public String Tag = WorkWifiBroacast.class.getSimpleName();
		private Handler handler;
		UpdateUIListenner updateUIListenner;

		public void SetOnUpdateUIListenner(
				UpdateUIListenner updateUIListenner1) {
			updateUIListenner = updateUIListenner1;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			System.out.println("intent.getAction() " + intent.getAction());
			// Wi-Fi on/off state changes only write log lines and never reach the listener.
			if (intent.getAction() == WifiManager.WIFI_STATE_CHANGED_ACTION) {
				int wifiState = intent.getIntExtra(
						WifiManager.EXTRA_WIFI_STATE, 0);
				switch (wifiState) {
				case WifiManager.WIFI_STATE_DISABLING:
					Log.e(Tag, "wifiState WIFI_STATE_DISABLING");
					// 继续输出 UNKNOWN
				case WifiManager.WIFI_STATE_UNKNOWN:
					Log.e(Tag, "wifiState WIFI_STATE_UNKNOWN");
					break;
				case WifiManager.WIFI_STATE_DISABLED:
					Log.e(Tag, "wifiState WIFI_STATE_DISABLED");
					break;
				default:
					break;
				}

			} else if (intent.getAction() == WifiManager.NETWORK_STATE_CHANGED_ACTION) {
				// This branch only logs the BSSID and the current SSID, signal level and link
				// speed; any exception from the lookup is swallowed.
				Parcelable parcelableExtra = intent
						.getParcelableExtra(WifiManager.EXTRA_WIFI_INFO);
				if (null != parcelableExtra) {
					WifiInfo networkInfo = (WifiInfo) parcelableExtra;
					Log.e(Tag, "networkInfo.getBSSID() "
							+ networkInfo.getBSSID());
				}

				try {
					WifiManager wifiManager = (WifiManager) context
							.getSystemService(Context.WIFI_SERVICE);
					WifiInfo wifiInfo = wifiManager.getConnectionInfo();
					String ssid = wifiInfo.getSSID();
					// calculateSignalLevel maps the RSSI onto 5 levels, numbered 0 through 4.
					int signalLevel = WifiManager
							.calculateSignalLevel(wifiInfo.getRssi(), 5);
					int speed = wifiInfo.getLinkSpeed();
					String units = WifiInfo.LINK_SPEED_UNITS;
					
					System.out.println("ssid=" + ssid + ",signalLevel="
							+ signalLevel + ",speed=" + speed + ",units="
							+ units);
				} catch (Exception e) {
				}
			} else if (intent.getAction() == ConnectivityManager.CONNECTIVITY_ACTION) {
				// 监听到 网络状态改变
				ConnectivityManager manager = (ConnectivityManager) context
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo activeinfo = manager.getActiveNetworkInfo();
				// A missing, unavailable or unconnected active network all count as no network.
				if (activeinfo == null || !activeinfo.isAvailable()
						|| !activeinfo.isConnected()) {
					System.out.println("没有可用网络");
					updateUIListenner.UpdateUI_No();// 没有可用网络
				} else {
					String name = activeinfo.getTypeName();
					// Any connected type other than "WIFI" is reported as mobile data with a fixed
					// label.
					if (name.equals("WIFI")) {
						System.out.println("WIFI信号");
						String ssid = "";
						String BSSID = "";
						WifiManager wifiManager = (WifiManager) context
								.getSystemService(Context.WIFI_SERVICE);
						WifiInfo info = wifiManager.getConnectionInfo();
						if (info != null) {
							// WifiInfo.getSSID usually returns the name inside double quotes, and
							// it is passed on that way to the row and the punch dialog.
							ssid = info.getSSID(); // WLAN名称
							BSSID = info.getBSSID();// 路由Mac
							System.out.println("ssid " + ssid + " BSSID "
									+ BSSID);
							// Both values must be present; otherwise the state is reported as no
							// network even though Wi-Fi is the active type.
							if (ssid != null && BSSID != null) {
								updateUIListenner.UpdateUI_Wifi(ssid, BSSID);// 连接成功
							} else {
								updateUIListenner.UpdateUI_No();// 没有可用网络
							}

						} else {
							System.out.println("wifi开启 没有连接");
							updateUIListenner.UpdateUI_No();// 没有可用网络
						}

					} else {
						System.out.println("流量信号");
						updateUIListenner.UpdateUI_NetFlow("流量");
					}
				}
			}
		}
	}

	/**
	 * 初始化定位
	 */
	private void initLocation() {
		// The options set high accuracy, gcj02 coordinates and a 5000 ms scan span, so a new fix
		// arrives about every 5 seconds while the client runs.
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式：高精度
		option.setCoorType("gcj02");// 设置返回的定位结果坐标系
		option.setScanSpan(5000);// 设置发起定位请求的间隔
		mLocationClient = new LocationClient(this);
		mLocationClient.setLocOption(option);
		mLocationClient
				.registerLocationListener(new MyLocationListener());
		// 定位权限 (API 23 起运行时申请), 结果见 onRequestPermissionsResult
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// Request code 1 is the case handled in onRequestPermissionsResult. start() follows at
			// once whatever the answer is, and on older versions the manifest grants apply.
			requestPermissions(new String[] { Manifest.permission.ACCESS_FINE_LOCATION,
					Manifest.permission.ACCESS_COARSE_LOCATION }, 1);
		}
		mLocationClient.start();

	}

	/**
	 * Replaced with a new object on each fix rather than changed in place; each punch sends
	 * whichever object is current at that moment.
	 */
	private Gps mWGSLoc = new Gps();

	public class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation bdLocation) {
			double longitude;// 经度
			double latitude;// 纬度
			int locType = bdLocation.getLocType();
			latitude = bdLocation.getLatitude();
			longitude = bdLocation.getLongitude();
			// The client reports gcj02, the type set in initLocation, and the value is converted
			// to WGS-84 before it is stored for punches.
			mWGSLoc = PositionUtil.gcj_To_Gps84(latitude, longitude);
		}

		@Override
		public void onConnectHotSpotMessage(String s, int i) {
		}
	}

	/**
	 * Replies are routed by URL suffix. Each body is wrapped, and only the text between the first
	 * "(" and the last ")" is used, so "x({...})" yields "{...}". A body without those brackets
	 * makes substring throw.
	 */
	@Override
	public void OnMessageResponse(String url, String jo, AjaxStatus status)
			throws JSONException {
		System.out.println("activity url " + url);
		if ((url.endsWith(ConfigWork.SIGNIN_USER))) {
			System.out.println("activity url 用户 " + url);
			// 截取
			String jsonString = jo.substring(jo.indexOf("(") + 1,
					jo.lastIndexOf(")"));
			System.out.println(jsonString);

			JSONObject json = JSON.parseObject(jsonString);
			int Status = json.getInteger("Status");
			// Status 1 fills in the name and company; any other value shows placeholder texts
			// instead.
			if (Status == 1) {
				String Name = json.getString("Name");
				String Company = json.getString("Company");// 公司名字

				tv_user_com.setText(Company + "");// 公司名字
				tv_user_name.setText(Name + "");// 姓名

				// The avatar shows the first character of the name; an empty or missing name
				// leaves it unchanged.
				if (Name != null && Name.length() > 0) {
					head_icon.setText(Name.substring(0, 1));
				}
			} else {
				Toast.makeText(this, "获取个人信息失败", Toast.LENGTH_SHORT).show();
				tv_user_com.setText("未知地区");// 公司名字
				tv_user_name.setText("未登录");// 姓名
			}
		} else if ((url.endsWith(ConfigWork.SIGNIN_GET))) {
			System.out.println("activity url 查询 " + url);
			String jsonString = jo.substring(jo.indexOf("(") + 1,
					jo.lastIndexOf(")"));
			System.out.println("打卡记录 " + jsonString);
			JSONObject json = JSON.parseObject(jsonString);
			int Status = json.getInteger("Status");
			if (Status == 1) {
				JSONArray SignInDataByDay = json
						.getJSONArray("SignInDataByDay");
				ArrayList<WorkBean> list = new ArrayList<WorkBean>();
				int getNow = 0;
				boolean isFindFlag = false;
				// Each outer entry is one row of records, walked from its last entry to its first.
				// list therefore holds the records in reverse order until Collections.reverse
				// below.
				for (int i = 0; i < SignInDataByDay.size(); i++) {// 周
					JSONArray days = SignInDataByDay
							.getJSONArray(i);
					// A row scanned after the first signed entry lands in front of it once the
					// list is reversed, so its entries move the target on.
					if (isFindFlag) {
						getNow += days.size();
					}
					for (int desc = days.size() - 1; desc >= 0; desc--) {// 天
						JSONObject json_ob = days.getJSONObject(desc);
						String SignInDate = json_ob.getString("SignInDate");
						String SignInTime = json_ob.getString("SignInTime");
						String SignInStatus = json_ob.getString("SignInStatus");
						String ShiJian = json_ob.getString("ShiJian");// 默认时间
																		// 控制日期

						String OrderTime = json_ob.getString("OrderTime");// 排序时间
						String Message = json_ob.getString("Message");// 备注
						String Address = json_ob.getString("Address");// 地址
						String ClientType = json_ob.getString("ClientType");// ANDROID_IOS
						String te = json_ob.getString("te");// 距离

						System.out.println("数据  " + SignInDate + " "
								+ SignInTime + " " + SignInStatus + " "
								+ ShiJian + " " + OrderTime + " " + Message
								+ " " + Address + " " + te + " ClientType "
								+ ClientType);
						// A null status counts as not punched. Before the first punched entry is
						// found, an unpunched one is state 0 if its ShiJian is today and -1
						// otherwise. After that, unpunched entries become -1 with a zero time and
						// a missing-punch address.
						if (SignInStatus == null
								|| SignInStatus.equals("未打卡")) {// 未打卡
							if (!isFindFlag) {// 第一个
								WorkBean mWorkBean = new WorkBean();
								mWorkBean.OrderTime = OrderTime;
								mWorkBean.SignInStatus = SignInStatus;
								mWorkBean.ShiJian = ShiJian;
								// 判断时不是当天
								int daysFromToday = DateUtil.daysBetween(
										DateUtil.getCurrentDate(), ShiJian);
								if (daysFromToday == 0) {// 当天
									mWorkBean.state = 0;
								} else {// 不是当天未打卡
									mWorkBean.state = -1;
								}
								list.add(mWorkBean);
							} else {// 后面不算的数据
								WorkBean mWorkBean = new WorkBean();
								mWorkBean.state = -1;
								mWorkBean.OrderTime = OrderTime;
								mWorkBean.SignInStatus = SignInStatus;
								mWorkBean.SignInTime = "0000:00:00";
								mWorkBean.ShiJian = ShiJian;
								mWorkBean.Address = "缺卡";
								list.add(mWorkBean);
							}

						} else {
							if (!isFindFlag) {
								getNow = desc + 1;
								isFindFlag = true;
								WorkBean mWorkBean = new WorkBean();// 找到的第一个的数据
								mWorkBean.state = 2;
								// The "" prefix turns a null field into the text "null" for this
								// entry only; the other punched branch stores the fields as they
								// are.
								mWorkBean.SignInStatus = "" + SignInStatus;
								mWorkBean.SignInTime = "" + SignInTime;// 打卡时间
								mWorkBean.Address = "" + Address;
								mWorkBean.OrderTime = OrderTime;
								mWorkBean.ShiJian = ShiJian;
								mWorkBean.ClientType = ClientType;// ANDROID_WIFI
								list.add(mWorkBean);
							} else {// 后面不算的数据
								WorkBean mWorkBean = new WorkBean();
								mWorkBean.state = 2;
								mWorkBean.OrderTime = OrderTime;
								mWorkBean.SignInStatus = SignInStatus;
								mWorkBean.SignInTime = SignInTime;// 打卡时间
								mWorkBean.Address = Address;
								mWorkBean.ShiJian = ShiJian;
								mWorkBean.ClientType = ClientType;// ANDROID_WIFI
								list.add(mWorkBean);
							}
						}
					}
				}
				Collections.reverse(list);// 倒序
				// getNow was counted while each row was scanned from its end, and the list was
				// reversed afterwards. With a single row of 4 entries, the scan order is 3,2,1,0.
				// If entry 1 is the first signed one, getNow = 2, and after reversal list.get(2)
				// is entry 2, the row just after the last signed punch. If nothing is signed,
				// getNow stays 0. With several rows, each row scanned after that entry adds its size.
				// When every entry is signed, getNow is past the end and no row can be punched.
				if (getNow < list.size()) {
					// State 1 marks the one row that can be punched, and only when its ShiJian is
					// today; otherwise the row becomes -1 like other missed days.
					list.get(getNow).state = 1;
					// 判断时不是当天
					int daysFromToday = DateUtil.daysBetween(DateUtil.getCurrentDate(),
							list.get(getNow).ShiJian);
					if (daysFromToday == 0) {// 当天
						System.out.println("今天");
					} else {
						System.out.println("非今天");
						list.get(getNow).state = -1;
					}
				}
				System.out.println("第几个打卡 getNow " + getNow);
				// Replaces the adapter's data and scrolls to the target row, so the user lands on
				// the next punch.
				adapter.setData(list);
				adapter.notifyDataSetChanged();
				rvTrace.scrollToPosition(getNow);
				ll_nopager.setVisibility(View.GONE);
			} else {
				Toast.makeText(this, "获取打卡记录失败", Toast.LENGTH_SHORT).show();
				ll_nopager.setVisibility(View.VISIBLE);
			}
		} else if ((url.endsWith(ConfigWork.SIGNIN_PUNCH))) {
			System.out.println("activity url 打卡 " + url);
			System.out.println("打卡 " + jo);
			String jsonString = jo.substring(jo.indexOf("(") + 1,
					jo.lastIndexOf(")"));
			System.out.println("打卡 " + jsonString);
			// The result code is taken from the tail of the unwrapped body by suffix comparison,
			// not by parsing a number, so "-1" is tested before "1".
			if (jsonString.endsWith("-1")) {
				Toast.makeText(this, "服务器异常", Toast.LENGTH_SHORT).show();

			} else if (jsonString.endsWith("1")) {
				Toast.makeText(this, "打卡成功", Toast.LENGTH_SHORT).show();
				// After a successful punch, today's records are reloaded whatever day the picker
				// shows, and tv_time keeps its text.
				modle.getSigninOntherDay(DateUtil.getCurrentDate());

			} else if (jsonString.endsWith("2")) {
				Toast.makeText(this, "条件不足", Toast.LENGTH_SHORT).show();
			} else if (jsonString.endsWith("3")) {
				Toast.makeText(this, "身份认证失败", Toast.LENGTH_SHORT).show();
			} else if (jsonString.endsWith("4")) {
				Toast.makeText(this, "唯一号不匹配", Toast.LENGTH_SHORT).show();
			} else if (jsonString.endsWith("5")) {
				Toast.makeText(this, "重复打上班卡", Toast.LENGTH_SHORT).show();
			} else if (jsonString.endsWith("6")) {
				Toast.makeText(this, "重复打下班卡", Toast.LENGTH_SHORT).show();
			} else if (jsonString.endsWith("7")) {
				Toast.makeText(this, "重复打卡", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, "未知异常", Toast.LENGTH_SHORT).show();
			}
		} else if ((url.endsWith(ConfigWork.SIGNIN_UP))) {
			System.out.println("activity url 打卡跟新  " + url);
			String jsonString = jo.substring(jo.indexOf("(") + 1,
					jo.lastIndexOf(")"));
			System.out.println("打卡更新 " + jsonString);
			// In this branch "0" means failure, and codes 5 and 6 carry different messages from
			// the punch branch.
			if (jsonString.endsWith("1")) {
				Toast.makeText(this, "打卡更新 成功", Toast.LENGTH_SHORT).show();
				// Reloads today's records after a remark update, just as after a punch.
				modle.getSigninOntherDay(DateUtil.getCurrentDate());
			} else if (jsonString.endsWith("0")) {
				Toast.makeText(this, "更新失败", Toast.LENGTH_SHORT).show();
			} else if (jsonString.endsWith("2")) {
				Toast.makeText(this, "条件不足", Toast.LENGTH_SHORT).show();
			} else if (jsonString.endsWith("3")) {
				Toast.makeText(this, "身份认证失败", Toast.LENGTH_SHORT).show();
			} else if (jsonString.endsWith("4")) {
				Toast.makeText(this, "唯一号不匹配", Toast.LENGTH_SHORT).show();
			} else if (jsonString.endsWith("5")) {
				Toast.makeText(this, "更新备注为空", Toast.LENGTH_SHORT).show();
			} else if (jsonString.endsWith("6")) {
				Toast.makeText(this, "重复打卡", Toast.LENGTH_SHORT).show();
			}else if (jsonString.endsWith("7")) {
				Toast.makeText(this, "重复打卡", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, "未知异常", Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		switch (requestCode) {
		case 1:
			// && binds tighter than ||, so this passes when one permission was asked and granted,
			// or when two were asked and both granted; initLocation asks for two. A denial only
			// shows a toast, since the location client has already been started.
			if (permissions.length == 1
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED
					|| (permissions.length == 2
							&& grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED)) {
				System.out
						.println("定位onRequestPermissionsResult "
								+ permissions.hashCode());
			} else {
				Toast.makeText(this, "你已经拒绝定位权限，前往系统设置页手动开启权限", Toast.LENGTH_LONG).show();
			}
			break;
		default:
			break;
		}
	}
}
