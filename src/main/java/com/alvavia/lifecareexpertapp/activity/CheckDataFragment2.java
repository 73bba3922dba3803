/*
 * Shows a contact's readings of two measurement types as line charts that can be dragged sideways,
 * with a table page for each: lineType "1" in mmol/L and lineType "2" in %. Data comes for a
 * chosen day count or a single date. onCreateView reads the login session, draws the points given
 * to the constructor, and wires up the spinner, the date picker, the tabs and the table button.
 * Each request runs on a background thread that calls getPointList and posts the reply to handler
 * as what 1 or 3, or as what 2 on failure. handler passes the points to initViews, which parses
 * them with arrayToList and rebuilds the chart through getDataset and getRenderer. selectItem
 * chooses which chart a request refreshes, and rangeIndex, read only when the reply is drawn,
 * chooses the x window.
 */
package com.alvavia.lifecareexpertapp.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.alvavia.lifecareexpertapp.R;
import com.alvavia.lifecareexpertapp.adapter.CheckDataListAdapter;
import com.alvavia.lifecareexpertapp.adapter.MyPagerAdapter;
import com.alvavia.lifecareexpertapp.application.MyApplication;
import com.alvavia.lifecareexpertapp.utils.GetSign;
import com.alvavia.lifecareexpertapp.utils.HttpUtil;
import com.alvavia.lifecareexpertapp.view.MyProgressDialog;
import com.alvavia.lifecareexpertapp.view.MyViewPager;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.LineChart;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.SeriesSelection;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 检测数据（主页面）
 */
@SuppressLint("ValidFragment")
public class CheckDataFragment2 extends Fragment{

    /**
     * 检测数据的切换
     */
    private MyViewPager viewPager;
    /**
     * The pager's pages. onCreateView clears and refills this list each time it builds the view,
     * then hands it to MyPagerAdapter.
     */
    private List<View> views = new ArrayList<View>();
    /**
     * Inflated in onCreateView. initViews looks up the R.id.chart container inside the first two
     * views, and the third holds the list view that shows dataList1 or dataList2.
     */
    private View glucoseView, hemoglobinView, tableView;
    private ImageView checkDataTableBtn; //检测表格切换按钮
    private ListView checkDataList; //用于显示检测表格
    /**
     * userName, password and linkManId are set only by the five-argument constructor. Of the
     * three, getPointList sends only linkManId, both in the signed map and as a plain parameter.
     * The no-argument constructor leaves all three null.
     */
    private String userName;
    private String password;
    /**
     * sessionId, sessionToken and exptId are read from the login preferences in onCreateView.
     * getPointList signs each request with sessionToken and sends sessionId with it, so no request
     * may start before onCreateView has run.
     */
    private String sessionId;
    private String sessionToken;
    private String exptId;
    private String linkManId;
    private SharedPreferences sharedPreferences;

    /**
     * Holds the day-count choice. Its position indexes orderDays and orderNums, and onResume
     * writes that position to the application object.
     */
    private Spinner data_spinner;
    private ArrayAdapter adapter;
    private String[] assessment_cycles = {"近七天","近一个月","近两个月","近三个月","近四个月","近五个月"};

    private MyApplication myApplication;

    /**
     * 血糖图
     */
    private XYSeriesRenderer xyRender;
    /**
     * These chart fields are shared by both charts and replaced on every initViews call.
     * getDataset assigns ds, series0 and series1, getRenderer assigns render and xyRender, and
     * initViews assigns layout and gv. The touch listener therefore always works on the chart
     * drawn last, whichever tab it belongs to.
     */
    private XYMultipleSeriesDataset ds;
    private XYSeries series0, series1;
    private XYMultipleSeriesRenderer render;
    private GraphicalView gv;
    private LineChart xychart;
    /**
     * The date the picker opens on, kept as strings cut from showToday1 or showToday2 at the
     * yyyy-MM-dd offsets 0–4, 5–7 and 8–10. Tab switches and accepted dates reset them, and
     * showTime parses them back to ints.
     */
    private String defaultYear, defaultMonth, defaultDay;
    private FrameLayout fl;
    private LinearLayout layout;
    /**
     * Index 0 colors the average line and index 1 the measured values. This matches the order in
     * which getDataset adds the two series, because getRenderer adds one renderer per index in the
     * same loop order.
     */
    private int[] colors = new int[] {Color.rgb(13, 195, 136), Color.rgb(21, 173, 212)};
    private PointStyle[] styles = new PointStyle[] {PointStyle.CIRCLE , PointStyle.TRIANGLE};
    /**
     * Shows either the prompt text or the last accepted date. The spinner, the tabs and showTime
     * all write to it.
     */
    private TextView showDate1;
    private LinearLayout selectDate1;
    private LinearLayout thisMonthLay1;
    private MyProgressDialog myProgressDialog; //加载提示框

    /**
     * 详细数据的显示
     */
    private boolean tableFlag1 = true, tableFlag2 = true;
    /**
     * tableShowing1 and tableShowing2 record for each tab whether its table page is up. A tab
     * switch uses them to return to the same page that tab was last on.
     */
    private boolean tableShowing1 = false, tableShowing2 = false;
    /**
     * The day count that getDataMsgThread sends as countDay. The spinner sets it from orderDays.
     * The default "30" matches spinner position 4 and rangeIndex 4.
     */
    private String timeOrder = "30";
    /**
     * Copy of the spinner position. onResume stores it in MyApplication, and onCreateView reads
     * the stored value back into this field.
     */
    private int timeOrdersItem;
    /**
     * Filled in onCreateView. Its 7 entries pair by index with orderDays and orderNums: position i
     * requests orderDays[i] days and sets rangeIndex to i.
     */
    private String timeOrders[] = new String[7];
    private String orderDays[] = new String[] {"1", "3", "7", "14", "30", "60", "90"};
    /**
     * Each entry is the same number as its position. The spinner parses the entry back to an int
     * for rangeIndex, so position 6 gives rangeIndex 6 together with a 90-day request.
     */
    private String orderNums[] = new String[] {"0", "1", "2", "3", "4", "5", "6"};


    /*
     可滑动动态坐标轴的设置
    */
    // - 图表的外边框
    private final int CHART_MARGINS_LEFT = 20;
    /**
     * The touch listener uses these pixel margins and label counts for its hit test and gap sizes.
     * getRenderer sets the chart's own drawn margins separately, as 30, 30, 30 and 0.
     */
    private final int CHART_MARGINS_TOP = 30;
    private final int CHART_MARGINS_RIGHT = 20;
    private int chart_margins_bottom;
    // - 可见数据个数
    private int cishu[] = new int[] {1, 2, 3, 4, 5, 6, 7, 8, 9, 10};
    /**
     * CHART_X_LABELS and CHART_Y_LABELS divide the chart's inner width and height into gaps. For a
     * chart 940 px wide, (940 - 20 - 20) / 9 gives 100 px per x gap.
     */
    private final int CHART_X_LABELS = 9;
    private final int CHART_Y_LABELS = 6;
    // - x,y坐标单位
    private final int CHART_X_AXISMAX = 10;
    /**
     * The touch offset may move left by at most (panXLimit - CHART_X_AXISMAX) gaps, that is 30 -
     * 10 = 20 gaps. With 100 px gaps the offset stops at -2000. lineEndX, set to 9, caps how many
     * series points the hit loop reads.
     */
    private final int CHART_Y_AXISMAX = 60;
    // - x轴可平移的范围
    private int panXLimit = 30;
    // - 悬浮窗判断时遍历的数据点个数
    private int lineEndX = 9;
    // - 当前x轴的起点标识
    private int mScreenOffsetX = 0;
    // - 拖动结束的位置
    private int mEventEndX, mEventEndY;
    // 开始拖动的位置记录
    private int mEventStartX = 0;


    // 提示框数据
    private View mPopupView, mPopupView1;
    /**
     * Up to three popups can be open at once. dismissPopupWindow closes all three and sets them to
     * null at the start of every touch.
     */
    private PopupWindow mPopupWindow, popWin;
    private PopupWindow mPopupWindow1;
    private TextView mPopTxt1, mPopTxt2, mPopTxt3;
    /**
     * Set in initViews from dp values through dip2px. The touch listener uses POPWIN_WIDTH both as
     * the popup width and as the distance it moves the popup left when it would pass the right
     * screen edge.
     */
    private int POPWIN_WIDTH, POPWIN_WIDTH1;
    private int POPWIN_HEIGHT, POPWIN_HEIGHT1;

    // 初始数据
    private JSONArray glucosePoints = new JSONArray();
    /**
     * Raw point arrays from the five-argument constructor, drawn once in onCreateView before any
     * request is sent. The no-argument constructor leaves both arrays empty, so both charts are
     * first drawn with no points.
     */
    private JSONArray hemoglobinPoints = new JSONArray();

    /**
     * getRenderer reads this when a reply is drawn, not when the request is sent. The spinner sets
     * it to 0–6 through orderNums, and a click on the date row sets it to 0.
     */
    private int rangeIndex = 4; // 当前选择的时间范围，默认一个月

    /*当前选中的标签页*/
    private int selectItem = 0;

    /*
     * 获取数据的线程
     */
    private Runnable getDataMsgThread = new Runnable() {
        @Override
        public void run() {
            // Runs off the main thread so that the blocking request does not stall the UI.
            // selectItem and timeOrder are read when the thread starts, so the current tab and day
            // count decide the request. The reply reaches handler as what 1 for type 1 or what 3
            // for type 2, and getPointList may already have posted what 2 if the request failed.
            if(selectItem == 0) {
                // 向服务器发起请求，获取指定类型的数据
                JSONObject jsonObject2 = getPointList("1", "", timeOrder);
                Message msg = new Message();
                msg.obj = jsonObject2;
                msg.what = 1;				// 获取到数据
                handler.sendMessage(msg);
            }else if(selectItem == 1) {
                JSONObject jsonObject2 = getPointList("2", "", timeOrder);
                Message msg = new Message();
                msg.obj = jsonObject2;
                msg.what = 3;				// 获取到数据
                handler.sendMessage(msg);
            }
        }
    };

    /*
     * 消息线程
     * 处理数据
     */
    private Handler handler = new Handler() {
        // Created with the no-argument Handler constructor, so messages are delivered on the
        // looper of the thread that builds the fragment. The request threads only post to this
        // handler, and all chart, table and dialog changes happen inside handleMessage.
        @Override
        public void handleMessage(Message msg) {
            // A reply that comes after the user left the screen is dropped: the fragment is detached.
            if (!isAdded()) return;
            /*图标标题数据*/
            String[] titles1 = new String[] { getResources().getString(R.string.glucose_title)+"(mmol/L)", getResources().getString(R.string.avg) , };
            // titles1 and titles2 are rebuilt for every message. Index 0 names the measured series
            // with its unit and index 1 names the average, which is the order getDataset and
            // getRenderer expect.
            String[] titles2 = new String[] { getResources().getString(R.string.hemoglobin_title)+"(%)", getResources().getString(R.string.avg) , };

            // what 1 and 3 carry a reply for chart 1 or chart 2. getPointList posts what 2 when
            // the request or the JSON parse throws, and its caller then still posts the empty
            // object it got back as what 1 or 3.
            switch (msg.what) {
                case 1:						// 接收的是获取的血糖数据
                    JSONObject json1 = (JSONObject) msg.obj;
                    try {
                        // ret_code "0" with a nonzero pointListSize draws the points. "0" with
                        // size "0" shows a notice and redraws an empty chart, so old points do not
                        // stay on screen. "-6" opens the login screen after 2000 ms, and any other
                        // code only shows a busy notice and leaves the chart as it was. An empty
                        // object from a failed request has no ret_code, so getString throws, and
                        // the catch also skips the table update.
                        if("0".equals(json1.getString("ret_code")) && !"0".equals(json1.getString("pointListSize"))) {
                            initViews(glucoseView, json1.getJSONArray("pointList"), titles1, "detect", "1");
                        }else if("0".equals(json1.getString("ret_code")) && "0".equals(json1.getString("pointListSize"))) {
                            Toast.makeText(getActivity(), getResources().getString(R.string.has_no_check_data), Toast.LENGTH_LONG).show();
                            initViews(glucoseView, new JSONArray(), titles1, "detect", "1");
                        }else if("-6".equals(json1.getString("ret_code"))) {
                            Toast.makeText(getActivity(), getResources().getString(R.string.account_time_out), 2000).show();
                            // Kept here, so the login screen still opens if the user leaves during the wait.
                            final Activity activity = getActivity();
                            // The 2000 ms wait runs on its own thread, which keeps the main thread
                            // free to show the notice while the login screen is delayed.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        Thread.sleep(2000);
                                        Intent intent = new Intent(activity,LoginActivity.class);
                                        activity.startActivity(intent);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }).start();
                        }else {
                            Toast.makeText(getActivity(), getResources().getString(R.string.network_is_busy), Toast.LENGTH_LONG).show();
                        }
                        // checkDataList is shared by both tabs, so this binds dataList1 even when
                        // the other tab is on screen. The table button and tab switches rebind the
                        // right list later. For a busy or "-6" reply initViews did not run, so the
                        // table is rebound to the previous dataList1.
                        checkDataList.setAdapter(new CheckDataListAdapter(getActivity(), dataList1));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Runs whether or not the JSON handling above threw, so the dialog always
                    // closes once a what 1 reply is handled.
                    myProgressDialog.dismiss();
                    break;

                case 2:						// 获取数据出错
                    // A what 2 message is usually followed by the caller's own reply message. That
                    // reply reaches case 1 or 3 with an empty object, closes the dialog again and
                    // fails its ret_code lookup.
                    myProgressDialog.dismiss();
                    Toast.makeText(getActivity(), getResources().getString(R.string.network_is_busy), Toast.LENGTH_LONG).show();
                    break;

                case 3:						// 接收的是获取到的糖化血红蛋白的数据
                    // Unlike case 1, this case closes the dialog before it reads the reply.
                    // Otherwise its branches mirror case 1, using the second chart page and
                    // dataList2.
                    myProgressDialog.dismiss();
                    JSONObject json3 = (JSONObject) msg.obj;
                    try {
                        if("0".equals(json3.getString("ret_code")) && !"0".equals(json3.getString("pointListSize"))) {
                            initViews(hemoglobinView, json3.getJSONArray("pointList"), titles2, "detect", "2");
                        }else if("0".equals(json3.getString("ret_code")) && "0".equals(json3.getString("pointListSize"))) {
                            Toast.makeText(getActivity(), getResources().getString(R.string.has_no_check_data), Toast.LENGTH_LONG).show();
                            initViews(hemoglobinView, new JSONArray(), titles2, "detect", "2");
                        }else if("-6".equals(json3.getString("ret_code"))) {
                            Toast.makeText(getActivity(), getResources().getString(R.string.account_time_out), 2000).show();
                            // Kept here, so the login screen still opens if the user leaves during the wait.
                            final Activity activity = getActivity();
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        Thread.sleep(2000);
                                        Intent intent = new Intent(activity,LoginActivity.class);
                                        activity.startActivity(intent);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }).start();
                        }else {
                            Toast.makeText(getActivity(), getResources().getString(R.string.network_is_busy), Toast.LENGTH_LONG).show();
                        }
                        // Same shared list view as in case 1, here bound to dataList2 whichever
                        // tab is currently shown.
                        checkDataList.setAdapter(new CheckDataListAdapter(getActivity(), dataList2));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Leaves every constructor field at its default: both point arrays are empty, and userName,
     * password and linkManId are null.
     */
    public CheckDataFragment2() {
    }

    /**
     * Keeps the given arrays themselves, not copies. onCreateView draws them through initViews
     * before any request is made.
     */
    public CheckDataFragment2(JSONArray glucosePoints, JSONArray hemoglobinPoints, String userName, String password, String linkManId) {
        this.glucosePoints = glucosePoints;
        this.hemoglobinPoints = hemoglobinPoints;
        this.userName = userName;
        this.password = password;
        this.linkManId = linkManId;
    }

    /*
     * 画面初始化
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.check_data2, null);

        // The application object supplies the stored spinner position here, and onResume writes
        // that position back to it.
        myApplication = (MyApplication)getActivity().getApplication();
        // The two chart pages and the table page are inflated before the pager exists, because the
        // initViews calls below need the R.id.chart containers inside them.
        glucoseView = inflater.inflate(R.layout.blood_glucose, null);
        hemoglobinView = inflater.inflate(R.layout.glycosylated_hemoglobin, null);
        tableView = inflater.inflate(R.layout.check_data_table, null);
        // Created before any request can start. handler closes it, and the spinner listener and
        // showTime open it.
        myProgressDialog = MyProgressDialog.createDialog(getActivity());

        // 读取登录成功时保存的会话信息
        sharedPreferences = getActivity().getSharedPreferences("com.alvavia.expert.login", Context.MODE_PRIVATE);
        // Must be read before any request thread starts, because getPointList builds its signature
        // from sessionToken and sends sessionId with every request.
        sessionId = sharedPreferences.getString("sessionId", "");
        sessionToken = sharedPreferences.getString("sessionToken", "");
        exptId = sharedPreferences.getString("exptId", "");


        myProgressDialog.setMessage(getResources().getString(R.string.data_loading));

        /*图标标题数据*/
        String[] titles1 = new String[] { getResources().getString(R.string.glucose_title)+"(mmol/L)", getResources().getString(R.string.avg) , };
        String[] titles2 = new String[] { getResources().getString(R.string.hemoglobin_title)+"(%)", getResources().getString(R.string.avg) , };

        // Spinner labels, in the same index order as orderDays. Index 0 is the one-day entry,
        // which is also the position the date row selects before it opens the picker.
        timeOrders[0] = getResources().getString(R.string.choose_days);
        timeOrders[1] = getResources().getString(R.string.three_days);
        timeOrders[2] = getResources().getString(R.string.one_week);
        timeOrders[3] = getResources().getString(R.string.two_weeks);
        timeOrders[4] = getResources().getString(R.string.one_month);
        timeOrders[5] = getResources().getString(R.string.two_months);
        timeOrders[6] = getResources().getString(R.string.three_months);

        // Read back here, but the spinner below still starts at position 4 whatever value was
        // stored.
        timeOrdersItem = myApplication.getTimeOrdersItem();

        // Draws the constructor data before any request. rangeIndex is still 4 here, so both charts
        // start on the one-month window.
        initViews(glucoseView, glucosePoints, titles1, "detect", "1");
        initViews(hemoglobinView, hemoglobinPoints, titles2, "detect", "2");

        selectDate1 = (LinearLayout) view.findViewById(R.id.select_date1);
        checkDataTableBtn = (ImageView)view.findViewById(R.id.check_data_table_btn);
        checkDataList = (ListView)tableView.findViewById(R.id.check_data_table_list);

        // Both per-tab dates start as today in yyyy-MM-dd form. The fixed width is what lets the
        // substring offsets 0–4, 5–7 and 8–10 pick out the year, a two-digit month and a two-digit
        // day.
        showToday1 = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        defaultYear = "" + showToday1.substring(0, 4);
        defaultMonth = "" + showToday1.substring(5, 7);
        defaultDay =  "" + showToday1.substring(8, 10);
        showToday2 = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        showDate1 = (TextView) view.findViewById(R.id.glucose_show_date);

        showDate1.setText(showToday1);

        data_spinner = (Spinner)view.findViewById(R.id.data_spinner);
        // The adapter is built over timeOrders, so spinner positions are exactly the indices used
        // for orderDays and orderNums.
        adapter = new ArrayAdapter(getActivity(),R.layout.my_spinner,timeOrders);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        data_spinner.setAdapter(adapter);
        // Index 4 matches the defaults timeOrder "30" and rangeIndex 4.
        data_spinner.setSelection(4, true);
        showDate1.setText(getResources().getString(R.string.choose_date));
        // Each selection reloads only the current tab's chart. It sets timeOrder and rangeIndex
        // from the same position, shows the dialog and starts getDataMsgThread. Position 2, for
        // example, requests countDay "7" and is later drawn with rangeIndex 2, the seven-day axis.
        data_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position,long id) {
                showDate1.setText(getResources().getString(R.string.choose_date));
                data_spinner.setSelection(position, true);
                timeOrder = orderDays[position];
                rangeIndex = Integer.parseInt(orderNums[position]);
                myProgressDialog.show();
                new Thread(getDataMsgThread).start();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        thisMonthLay1 = (LinearLayout)view.findViewById(R.id.thisMonthLay1);

        // onClicks attaches listeners to selectDate1, checkDataTableBtn and data_spinner, so it
        // has to run after all three have been found above.
        onClicks();

        // Page order is relied on: index 0 is the glucose chart, 1 the hemoglobin chart, 2 the
        // table. Returning from the table goes to page selectItem, so tab index and chart page
        // index must match.
        // Emptied first: a rebuilt view of this fragment gets its own three pages.
        views.clear();
        views.add(glucoseView);
        views.add(hemoglobinView);
        views.add(tableView);
        viewPager = (MyViewPager) view.findViewById(R.id.check_data_pager);
        viewPager.setAdapter(new MyPagerAdapter(views));
        // Starts on chart page 0, which matches the default selectItem of 0.
        viewPager.setCurrentItem(0);

        // The first two RadioGroup children are taken as the two tab buttons. Every change resets
        // the icons and colors of both, then highlights the one that was checked.
        RadioGroup rGroup = (RadioGroup) view.findViewById(R.id.tab_rg_menu);
        final RadioButton radio0 = (RadioButton) rGroup.getChildAt(0);
        final RadioButton radio1 = (RadioButton) rGroup.getChildAt(1);


        rGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {


                //还原图片
                Drawable drawable0 = getResources().getDrawable(R.drawable.b01);
                Drawable drawable1 = getResources().getDrawable(R.drawable.g01);
                drawable0.setBounds(0, 0, drawable0.getMinimumWidth(), drawable0.getMinimumHeight());
                drawable1.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());
                radio0.setCompoundDrawables(null, drawable0, null, null); //设置上方图标
                radio1.setCompoundDrawables(null, drawable1, null, null); //设置上方图标

                //恢复字体颜色
                radio0.setTextColor(Color.parseColor("#727272"));
                radio1.setTextColor(Color.parseColor("#727272"));

                // tab_rb_1 sets selectItem 0 and tab_rb_2 sets selectItem 1. Each case reloads the
                // picker defaults from its own tab's date and reopens the table page if that tab
                // left it open. A tab switch requests no data, so each chart keeps the last reply
                // drawn for it.
                switch(checkedId){
                    case R.id.tab_rb_1:

                        drawable0 = getResources().getDrawable(R.drawable.b02);
                        drawable0.setBounds(0, 0, drawable0.getMinimumWidth(), drawable0.getMinimumHeight());
                        radio0.setTextColor(Color.parseColor("#3d8cd3"));
                        radio0.setCompoundDrawables(null, drawable0, null, null); //设置上方图标

                        selectItem = 0;
                        showDate1.setText(getResources().getString(R.string.choose_date));
                        defaultYear = "" + showToday1.substring(0, 4);
                        defaultMonth = "" + showToday1.substring(5, 7);
                        defaultDay =  "" + showToday1.substring(8, 10);
                        if(tableShowing1) {
                            checkDataTableBtn.setImageDrawable(getResources().getDrawable(R.drawable.check_data_img1));
                            checkDataList.setAdapter(new CheckDataListAdapter(getActivity(), dataList1));
                            viewPager.setCurrentItem(2);
                        }else {
                            checkDataTableBtn.setImageDrawable(getResources().getDrawable(R.drawable.check_data_img2));
                            viewPager.setCurrentItem(0);
                        }
                        break;

                    case R.id.tab_rb_2:

                        drawable1 = getResources().getDrawable(R.drawable.g02);
                        drawable1.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());
                        radio1.setTextColor(Color.parseColor("#3d8cd3"));
                        radio1.setCompoundDrawables(null, drawable1, null, null); //设置上方图标

                        selectItem = 1;
                        showDate1.setText(getResources().getString(R.string.choose_date));
                        defaultYear = "" + showToday2.substring(0, 4);
                        defaultMonth = "" + showToday2.substring(5, 7);
                        defaultDay =  "" + showToday2.substring(8, 10);
                        if(tableShowing2) {
                            checkDataTableBtn.setImageDrawable(getResources().getDrawable(R.drawable.check_data_img1));
                            checkDataList.setAdapter(new CheckDataListAdapter(getActivity(), dataList2));
                            viewPager.setCurrentItem(2);
                        }else {
                            checkDataTableBtn.setImageDrawable(getResources().getDrawable(R.drawable.check_data_img2));
                            viewPager.setCurrentItem(1);
                        }
                        break;
                }
            }
        });

        return view;
    }

    /**
     * 监听函数
     *
     */
    private void onClicks() {

        selectDate1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Picking a date switches to single-day mode. rangeIndex 0 makes getRenderer use
                // the hourly axis for the next chart.
                data_spinner.setSelection(0, true);
                rangeIndex = 0;
                Log.i("ddddddddddd", "ccccccccc");
                // showTime gets the type that matches the current tab, so the picked date reloads
                // only that tab's chart.
                if(selectItem == 0) {
                    showTime("1");
                }else if(selectItem == 1) {
                    showTime("2");
                }
            }
        });

        checkDataTableBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // tableShowing1 and tableShowing2 record per tab which page is shown, so each tab
                // toggles its own.
                if(selectItem == 0 ? !tableShowing1 : !tableShowing2) {
                    // For example, on tab 1 with its chart showing, a press binds dataList2, sets
                    // tableShowing2 and shows page 2. A second press clears tableShowing2 and
                    // returns to page 1.
                    if(selectItem == 0) {
                        checkDataList.setAdapter(new CheckDataListAdapter(getActivity(), dataList1));
                        tableShowing1 = true;
                    }else if(selectItem == 1) {
                        tableShowing2 = true;
                        checkDataList.setAdapter(new CheckDataListAdapter(getActivity(), dataList2));
                    }
                    checkDataTableBtn.setImageDrawable(getResources().getDrawable(R.drawable.check_data_img1));
                    viewPager.setCurrentItem(2);
                    tableFlag1 = false;
                }else {
                    if(selectItem == 0) {
                        tableShowing1 = false;
                    }else if(selectItem == 1) {
                        tableShowing2 = false;
                    }
                    checkDataTableBtn.setImageDrawable(getResources().getDrawable(R.drawable.check_data_img2));
                    viewPager.setCurrentItem(selectItem);
                    tableFlag1 = true;
                }
            }
        });
    }

    /**
     * 可选择不同日期查询
     *
     * @param lineType 曲线类型（"1"：血糖，"2"：糖化血红蛋白）
     */
    public void showTime(final String lineType) {
        // The listener pads month and day, refuses days after today, and requests the accepted day
        // on a background thread. The picker opens on the last date stored for the current tab.
        DatePickerDialog datePicker = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {

                // For example, March arrives as 2 and becomes 3, then "03", and day 7 becomes
                // "07". queryDay then fits yyyyMMdd, and showDate keeps the fixed offsets.
                monthOfYear = monthOfYear + 1;
                String dayStr = "" + dayOfMonth;
                String monthStr = "" + monthOfYear;
                if (dayOfMonth < 10) {
                    dayStr = "0" + dayOfMonth;
                }
                if (monthOfYear < 10) {
                    monthStr = "0" + monthOfYear;
                }
                // queryDay in yyyyMMdd is what gets sent to the server, and showDate in yyyy-MM-dd
                // becomes the tab's remembered date.
                String queryDay = year + monthStr + dayStr;
                String showDate = year + "-" + monthStr + "-" +dayStr;
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
                try {
                    Date date =  simpleDateFormat.parse(queryDay);
                    long selectTime = date.getTime();
                    long nowTime = new Date().getTime();
                    // The chosen day is parsed as its local midnight and compared with the current
                    // time. Today is therefore accepted, and only later days are refused with a
                    // notice and no request.
                    if(selectTime > nowTime) {
                        showDate1.setText(new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
                        if(selectItem == 0) {
                            showDate1.setText(showToday1);
                        }else if(selectItem == 1) {
                            showDate1.setText(showToday2);
                        }
                        Toast.makeText(getActivity(), getResources().getString(R.string.edit_right_log_day), 2000).show();
                    }else {
                        showDate1.setText(year + "-" + monthStr + "-" + dayStr);
                        // Only the current tab's date and the picker defaults change, so each
                        // tab's picker reopens on its own last accepted date.
                        if(selectItem == 0) {
                            showToday1 = showDate;
                            defaultYear = "" + showToday1.substring(0, 4);
                            defaultMonth = "" + showToday1.substring(5, 7);
                            defaultDay =  "" + showToday1.substring(8, 10);
                        }else if(selectItem == 1) {
                            showToday2 = showDate;
                            defaultYear = "" + showToday2.substring(0, 4);
                            defaultMonth = "" + showToday2.substring(5, 7);
                            defaultDay =  "" + showToday2.substring(8, 10);
                        }
                        myProgressDialog.show();
                        // The request runs off the main thread with an empty countDay, so
                        // getPointList sends queryDay alone. The reply goes to handler as what 1
                        // or 3, just as in getDataMsgThread.
                        new Thread(new Runnable() {

                            @Override
                            public void run() {

                                getPointList(lineType, queryDay, "");
                                if("1".equals(lineType)) {// 获取的是血糖数据
                                    JSONObject jsonObject2 = getPointList("1", queryDay, "");
                                    Message msg = new Message();
                                    msg.obj = jsonObject2;
                                    msg.what = 1;				// 获取到数据
                                    handler.sendMessage(msg);
                                }else if("2".equals(lineType)) { // 获取的是糖化血红蛋白的数据
                                    JSONObject jsonObject2 = getPointList("2", queryDay, "");
                                    Message msg = new Message();
                                    msg.obj = jsonObject2;
                                    msg.what = 3;				// 获取到数据
                                    handler.sendMessage(msg);
                                }
                            }
                        }).start();
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }

            }
        }, Integer.parseInt(defaultYear), Integer.parseInt(defaultMonth) - 1, Integer.parseInt(defaultDay));
        datePicker.show();
    }

    /**
     * 向服务器请求数据
     *
     * @param lineType
     *            请求的类型
     *            如果lineType==1,则表示血糖
     *            如果lineType==2,则表示糖化血红蛋白
     * @param queryDay 查询的日期（yyyyMMdd），为空时不传
     * @param countDay 查询的天数，为空时不传
     * @return 服务器返回的数据，出错时为空对象
     */
    public JSONObject getPointList(String lineType, String queryDay, String countDay) {
        // On any exception this method posts what 2 and returns the empty object created here. Its
        // callers forward that object to handler regardless.
        JSONObject jsonObject2 = new JSONObject();
        try {
            // map holds exactly the fields that are signed, and params2 carries the same fields
            // plus sign and sessionId. countDay and queryDay go into both only when they are
            // non-empty, so a day-count request and a single-date request each sign only the
            // fields they send.
            HashMap<String, String> map = new HashMap<String, String>();
            List<NameValuePair> params2 = new ArrayList<NameValuePair>();
            map.put("lineType", lineType);
            map.put("linkManId", linkManId);
            if (!"".equals(countDay)) {
                map.put("countDay", countDay);
                params2.add(new BasicNameValuePair("countDay", countDay));
            }
            if (!"".equals(queryDay)) {
                map.put("queryDay", queryDay);
                params2.add(new BasicNameValuePair("queryDay", queryDay));
            }

            // The signature is built from map and sessionToken alone. A parameter added to params2
            // without also being added to map is therefore left out of the signature.
            String sign =GetSign.sortString(map, sessionToken);
            params2.add(new BasicNameValuePair("sign", sign));
            params2.add(new BasicNameValuePair("sessionId", sessionId));
            params2.add(new BasicNameValuePair("lineType", lineType));
            params2.add(new BasicNameValuePair("linkManId", linkManId));

            HttpUtil httpUtil = new HttpUtil();
            // Called only from background threads. The response text must parse as a JSON object,
            // or the constructor below throws into the catch, which posts what 2.
            String response2 = httpUtil.doPost("lcp-laop/rest/laop/linkMan/cureLog?method=queryDetectLine", params2);

            jsonObject2 = new JSONObject(response2);
        } catch (Exception e) {
            e.printStackTrace();
            Message msg = new Message();
            msg.what = 2;				// 连接出错
            handler.sendMessage(msg);
        }
        return jsonObject2;
    }

    /**
     * 将从服务器获取的数据添加到画面
     * @param view  要添加的布局
     * @param array 获取到的数据（服务器返回的json集合）
     * @param titles 图表标题
     * @param logType 日志类型
     * @param type 数据类型
     */
    protected void initViews(View view, JSONArray array, String[] titles, String logType, String type) {
        // Clearing these makes every call below build a new dataset, renderer and chart view. The
        // axis window therefore always follows the current rangeIndex.
        layout=null;
        ds=null;
        gv=null;
        render=null;

        // type "1" fills dataList1 and draws into the first chart page, and "2" fills dataList2
        // and draws into the second. getDataset and getRenderer return their results by assigning
        // ds and render, so both calls must come before ChartFactory.getLineChartView reads those
        // fields.
        if("1".equals(type)) {
            // Empties the old list object before the field is pointed at the new list from
            // arrayToList.
            dataList1.clear();
            dataList1 = arrayToList(array, logType, type);
            if(ds == null) {
                getDataset(dataList1, titles);
            }
            if(render == null) {
                getRenderer(dataList1, titles);
            }
            if(gv == null) {
                // Removes any earlier chart from this page's container, so each call leaves
                // exactly one chart view in it.
                layout = (LinearLayout) view.findViewById(R.id.chart);//加载图的布局
                layout.removeAllViews();
                gv = ChartFactory.getLineChartView(getActivity(), ds, render);
                layout.addView(gv, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }else {
                gv.repaint();
            }
        }else if("2".equals(type)) {
            dataList2.clear();
            dataList2 = arrayToList(array, logType, type);
            if(ds == null) {
                getDataset(dataList2, titles);
            }
            if(render == null) {
                getRenderer(dataList2, titles);
            }
            if(gv == null) {
                layout = (LinearLayout) view.findViewById(R.id.chart);//加载图的布局
                layout.removeAllViews();
                gv = ChartFactory.getLineChartView(getActivity(), ds, render);
                layout.addView(gv, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }else {
                gv.repaint();
            }
        }

        // The popup view and its sizes are rebuilt on every call and shared by both charts. The
        // touch listener writes the value into msgText3 and shows this view.
        mPopupView = View.inflate(getActivity(), R.layout.pop_msg, null);
        mPopTxt1 = (TextView) mPopupView.findViewById(R.id.msgText1);
        mPopTxt2 = (TextView) mPopupView.findViewById(R.id.msgText2);
        mPopTxt3 = (TextView) mPopupView.findViewById(R.id.msgText3);
        // At density 2.0 the width is 243 px and the height 124 px, as dip2px computes them.
        POPWIN_WIDTH = dip2px(getActivity(), 120.2f);
        POPWIN_HEIGHT = dip2px(getActivity(), 60.6f);
        POPWIN_WIDTH1 = dip2px(getActivity(), 97.2f);
        POPWIN_HEIGHT1 = dip2px(getActivity(), 52.0f);
    }

    /**
     * Converts dp to pixels and adds 3 px before truncating. At density 2.0, 120.2 dp gives 120.2
     * × 2 + 3 = 243.4, which is cut down to 243.
     */
    public int dip2px(Context context, float dipValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 3f);
    }

    /**
     * 为视图提供数据源
     * series0   表示测量值
     * series1   表示测量值的平均值
     * @param list  json集合数据
     * @param titles 表示的标题数组
     * @return 生成的数据集
     */
    private XYMultipleSeriesDataset getDataset(List<HashMap<String, String>> list, String[] titles) {
        // With the two-entry titles arrays that handler and onCreateView pass, the loop runs case
        // 0 and then case 1. ds therefore holds the average series at index 0 and the measured
        // series at index 1, matching getRenderer's renderer and color order.
        ds = new XYMultipleSeriesDataset();
        int nr = list.size();
        series0 = new XYSeries(titles[0]);
        series1 = new XYSeries(titles[1]);
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        for (int i = 0; i < titles.length; i++) {  //titles.length titles字符串的个数
            switch (i) {
                case 0:
                    // The sum skips null and unparsable values, but the divisor is still the full
                    // count nr. For example, 5.0, 7.0 and 6.5 give 18.5 / 3 = 6.1666…, which
                    // "#.00" formats to 6.17.
                    Double sum = 0.0;
                    for (int k = 0; k < nr; k++) { //nr 数据的数量，取决于服务器返回的json的长度
                        try {
                            Log.d("我溢出了", k+"/"+nr);
                            if(list.get(k).get("eventValue")!=null){
                                Double x = Double.parseDouble(list.get(k).get("eventValue"));
                                sum += x;
                            }
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                    // The average is placed at each reading's time, so it draws as a flat line
                    // across the readings. With nr 0 this loop does not run, so no average is
                    // formatted and the series stays empty.
                    for (int m = 0; m < nr; m++) {
                        try {
                            DecimalFormat df = new DecimalFormat("#.00");
                            Double average = Double.parseDouble(df.format(sum / nr));  //平均值
                            Date date = format.parse(list.get(m).get("time"));
                            // x is the epoch time in milliseconds divided by 1E9. One day of
                            // 86,400,000 ms is 0.0864 units and one hour is 0.0036. getRenderer
                            // uses the same scale for its axis limits and labels.
                            Double dateX = date.getTime() / 1E9;
                            series1.add(dateX, average);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                    ds.addSeries(series1);
                    break;

                case 1:
                    // A reading whose value or time fails to parse is left out of this series
                    // only, while it has already counted toward the average's divisor.
                    for (int j = 0; j < nr; j++) {
                        try {
                            DecimalFormat df = new DecimalFormat("#.00");
                            Double value = Double.parseDouble(list.get(j).get("eventValue"));
                            Date date = format.parse(list.get(j).get("time"));
                            Double dateX = date.getTime() / 1E9;
                            // Rounds to two decimals by formatting with "#.00" and parsing the
                            // result back, so 6.456 becomes 6.46.
                            series0.add(dateX, Double.parseDouble(df.format(value)));
                            Log.d("執行了", j+"/"+nr);
                        } catch (NumberFormatException e1) {
                            e1.printStackTrace();
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                    ds.addSeries(series0);
                    break;
            }
        }
        return ds;
    }

    /**
     * 生成图表的渲染器
     */
    @SuppressLint({ "ResourceAsColor", "ResourceAsColor" })
    public XYMultipleSeriesRenderer getRenderer(List<HashMap<String, String>> list, String[] titles) {
        // Builds a new renderer on every call and stores it in render, which initViews then reads.
        // The x window depends on rangeIndex and today's date. list is used only to pick the day
        // for rangeIndex 0 and to choose between the empty and non-empty cases.
        render = new XYMultipleSeriesRenderer();

        render.setAxisTitleTextSize(30);//坐标标题字号
        render.setChartTitleTextSize(30);
        render.setLabelsTextSize(20);
        render.setLegendTextSize(20);
        render.setMargins(new int[] {30, 30, 30, 0});//图形四周留白大小
        render.setMarginsColor(Color.argb(0, 255, 0, 0));//透明，残影去除
        render.setBackgroundColor(Color.TRANSPARENT); //背景色
        render.setApplyBackgroundColor(true); //应用背景色

        render.setYLabels(11);
        render.setXLabelsAlign(Paint.Align.RIGHT); //坐标位置
        render.setYLabelsAlign(Paint.Align.RIGHT);
        render.setZoomButtonsVisible(false);
        render.setShowGrid(true); //显示网格
        render.setGridColor(getResources().getColor(R.color.black));
        render.setAxesColor(getResources().getColor(R.color.black)); // 坐标线的颜色
        render.setFitLegend(true);
        // The range starts as 0 to 30. The setYAxisMin(1) after the range branches replaces this
        // minimum, so charts are drawn from 1 to 30.
        render.setYAxisMax(30); //y轴最大值
        render.setYAxisMin(0); // y轴最小值
        // Ranges 1 to 3 show from N days before today's midnight up to today's midnight, with N
        // equal to 3, 7 or 14. Ranges 4 to 6 show from 23:00 N days back to 23:00 M days ahead,
        // with N and M equal to 30 and 4, 60 and 8, or 90 and 10. In every branch, panning reaches
        // from the view start to today's midnight.
        if(rangeIndex == 1) { // 近三天
            Log.i("按3天调用", "---------------");
            if(list.size() >= 0) {
                Calendar cal = Calendar.getInstance();
                Calendar cal1 = Calendar.getInstance();
                cal1.add(Calendar.DAY_OF_MONTH, 0);
                Calendar cal2 = Calendar.getInstance();
                // The window is 3 days wide: 3 × 0.0864 = 0.2592 x units.
                cal2.add(Calendar.DAY_OF_MONTH, -3);
                /**
                 * 取当前日期及显示范围的起止日期
                 */
                int year = cal.get(Calendar.YEAR);
                int month = cal.get(Calendar.MONTH) + 1;
                int day = cal.get(Calendar.DATE);
                int year1 = cal1.get(Calendar.YEAR);
                int month1 = cal1.get(Calendar.MONTH) + 1;
                int day1 = cal1.get(Calendar.DATE);
                int year2 = cal2.get(Calendar.YEAR);
                int month2 = cal2.get(Calendar.MONTH) + 1;
                int day2 = cal2.get(Calendar.DATE);
                String sMonth;
                if(month < 10){
                    sMonth = "0" + month;
                }else{
                    sMonth = month + "";
                }
                String sDay;
                if(day < 10){
                    sDay = "0" + day;
                }else{
                    sDay = day + "";
                }
                String sMonth1;
                if(month1 < 10){
                    sMonth1 = "0" + month1;
                }else{
                    sMonth1 = month1 + "";
                }
                String sDay1;
                if(day1 < 10){
                    sDay1 = "0" + day1;
                }else{
                    sDay1 = day1 + "";
                }
                String sMonth2;
                if(month2 < 10){
                    sMonth2 = "0" + month2;
                }else{
                    sMonth2 = month2 + "";
                }
                String sDay2;
                if(day2 < 10){
                    sDay2 = "0" + day2;
                }else{
                    sDay2 = day2 + "";
                }
                // Month and day are zero-padded so these strings fit the fixed-width
                // yyyyMMddHHmmss pattern. panEndTime and viewEndTime are equal here because cal1 moved
                // by 0 days, so the view ends exactly where panning stops.
                String panEndTime =  year+sMonth+sDay+"000000";
                String viewEndTime =  year1+sMonth1+sDay1+"000000";
                String viewStartTime =  year2+sMonth2+sDay2+"000000";
                Double panEnd = 0.0;
                Double viewEnd = 0.0;
                Double viewStart = 0.0D;
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
                try {
                    panEnd = sdf.parse(panEndTime).getTime() / 1E9;
                    viewEnd = sdf.parse(viewEndTime).getTime() / 1E9;
                    viewStart = sdf.parse(viewStartTime).getTime() / 1E9;
                    Log.i("最小值",panEnd+"，"+panEndTime);
                    Log.i("最大值",viewEnd+","+viewEndTime);
                    Log.i("超大值",viewStart+","+viewStartTime);
                    // 平移范围
                    double[] rgl = new double[4];
                    rgl[0] = viewStart;  // X轴的最小值
                    rgl[1] = panEnd;  // x轴的最大值
                    // Indices 2 and 3 are the y pan limits, 3.5 to 30. y panning is switched off
                    // below, so these limits never move the chart.
                    rgl[2] = 3.5;
                    rgl[3] = 30;
                    // Here the pan limits equal the view, so a three-day chart cannot be dragged
                    // past what it already shows.
                    render.setPanLimits(rgl);
                    render.setXAxisMin(viewStart);
                    render.setXAxisMax(viewEnd);

                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }else if(rangeIndex == 2) { // 近七天
            Log.i("按1周调用", "---------------");
            if(list.size() >= 0) {
                Calendar cal = Calendar.getInstance();
                Calendar cal1 = Calendar.getInstance();
                cal1.add(Calendar.DAY_OF_MONTH, 0);
                Calendar cal2 = Calendar.getInstance();
                // Same steps as the three-day branch over 7 days: 0.6048 x units, with a pan range
                // equal to the view.
                cal2.add(Calendar.DAY_OF_MONTH, -7);
                /**
                 * 取当前日期及显示范围的起止日期
                 */
                int year = cal.get(Calendar.YEAR);
                int month = cal.get(Calendar.MONTH) + 1;
                int day = cal.get(Calendar.DATE);
                int year1 = cal1.get(Calendar.YEAR);
                int month1 = cal1.get(Calendar.MONTH) + 1;
                int day1 = cal1.get(Calendar.DATE);
                int year2 = cal2.get(Calendar.YEAR);
                int month2 = cal2.get(Calendar.MONTH) + 1;
                int day2 = cal2.get(Calendar.DATE);
                String sMonth;
                if(month < 10){
                    sMonth = "0" + month;
                }else{
                    sMonth = month + "";
                }
                String sDay;
                if(day < 10){
                    sDay = "0" + day;
                }else{
                    sDay = day + "";
                }
                String sMonth1;
                if(month1 < 10){
                    sMonth1 = "0" + month1;
                }else{
                    sMonth1 = month1 + "";
                }
                String sDay1;
                if(day1 < 10){
                    sDay1 = "0" + day1;
                }else{
                    sDay1 = day1 + "";
                }
                String sMonth2;
                if(month2 < 10){
                    sMonth2 = "0" + month2;
                }else{
                    sMonth2 = month2 + "";
                }
                String sDay2;
                if(day2 < 10){
                    sDay2 = "0" + day2;
                }else{
                    sDay2 = day2 + "";
                }
                String panEndTime =  year+sMonth+sDay+"000000";
                String viewEndTime =  year1+sMonth1+sDay1+"000000";
                String viewStartTime =  year2+sMonth2+sDay2+"000000";
                Double panEnd = 0.0;
                Double viewEnd = 0.0;
                Double viewStart = 0.0D;
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
                try {
                    panEnd = sdf.parse(panEndTime).getTime() / 1E9;
                    viewEnd = sdf.parse(viewEndTime).getTime() / 1E9;
                    viewStart = sdf.parse(viewStartTime).getTime() / 1E9;
                    Log.i("最小值",panEnd+"，"+panEndTime);
                    Log.i("最大值",viewEnd+","+viewEndTime);
                    Log.i("超大值",viewStart+","+viewStartTime);
                    // 平移范围
                    double[] rgl = new double[4];
                    rgl[0] = viewStart;  // X轴的最小值
                    rgl[1] = panEnd;  // x轴的最大值
                    rgl[2] = 3.5;
                    rgl[3] = 30;
                    render.setPanLimits(rgl);
                    render.setXAxisMin(viewStart);
                    render.setXAxisMax(viewEnd);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }else if(rangeIndex == 3) { // 近两周
            Log.i("按2周调用", "---------------");
            if(list.size() >= 0) {
                Calendar cal = Calendar.getInstance();
                Calendar cal1 = Calendar.getInstance();
                cal1.add(Calendar.DAY_OF_MONTH, 0);
                Calendar cal2 = Calendar.getInstance();
                // Same steps over 14 days: 1.2096 x units, again equal to the pan range.
                cal2.add(Calendar.DAY_OF_MONTH, -14);
                /**
                 * 取当前日期及显示范围的起止日期
                 */
                int year = cal.get(Calendar.YEAR);
                int month = cal.get(Calendar.MONTH) + 1;
                int day = cal.get(Calendar.DATE);
                int year1 = cal1.get(Calendar.YEAR);
                int month1 = cal1.get(Calendar.MONTH) + 1;
                int day1 = cal1.get(Calendar.DATE);
                int year2 = cal2.get(Calendar.YEAR);
                int month2 = cal2.get(Calendar.MONTH) + 1;
                int day2 = cal2.get(Calendar.DATE);
                String sMonth;
                if(month < 10){
                    sMonth = "0" + month;
                }else{
                    sMonth = month + "";
                }
                String sDay;
                if(day < 10){
                    sDay = "0" + day;
                }else{
                    sDay = day + "";
                }
                String sMonth1;
                if(month1 < 10){
                    sMonth1 = "0" + month1;
                }else{
                    sMonth1 = month1 + "";
                }
                String sDay1;
                if(day1 < 10){
                    sDay1 = "0" + day1;
                }else{
                    sDay1 = day1 + "";
                }
                String sMonth2;
                if(month2 < 10){
                    sMonth2 = "0" + month2;
                }else{
                    sMonth2 = month2 + "";
                }
                String sDay2;
                if(day2 < 10){
                    sDay2 = "0" + day2;
                }else{
                    sDay2 = day2 + "";
                }
                String panEndTime =  year+sMonth+sDay+"000000";
                String viewEndTime =  year1+sMonth1+sDay1+"000000";
                String viewStartTime =  year2+sMonth2+sDay2+"000000";
                Double panEnd = 0.0;
                Double viewEnd = 0.0;
                Double viewStart = 0.0D;
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
                try {
                    panEnd = sdf.parse(panEndTime).getTime() / 1E9;
                    viewEnd = sdf.parse(viewEndTime).getTime() / 1E9;
                    viewStart = sdf.parse(viewStartTime).getTime() / 1E9;
                    Log.i("最小值",panEnd+"，"+panEndTime);
                    Log.i("最大值",viewEnd+","+viewEndTime);
                    Log.i("超大值",viewStart+","+viewStartTime);
                    // 平移范围
                    double[] rgl = new double[4];
                    rgl[0] = viewStart;  // X轴的最小值
                    rgl[1] = panEnd;  // x轴的最大值
                    rgl[2] = 3.5;
                    rgl[3] = 30;
                    render.setPanLimits(rgl);
                    render.setXAxisMin(viewStart);
                    render.setXAxisMax(viewEnd);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }else if(rangeIndex == 4) { // 近一个月
            Log.i("按1月调用", "---------------");
            if(list.size() >= 0) {
                Calendar cal = Calendar.getInstance();
                Calendar cal1 = Calendar.getInstance();
                // The view ends 4 days ahead at 23:00 and starts 30 days back at 23:00, a span of
                // 34 days or 2.9376 units. The pan limit ends at today's midnight, which is
                // earlier than the view end.
                cal1.add(Calendar.DAY_OF_MONTH, 4);
                Calendar cal2 = Calendar.getInstance();
                cal2.add(Calendar.DAY_OF_MONTH, -30);
                /**
                 * 取当前日期及显示范围的起止日期
                 */
                int year = cal.get(Calendar.YEAR);
                int month = cal.get(Calendar.MONTH) + 1;
                int day = cal.get(Calendar.DATE);
                int year1 = cal1.get(Calendar.YEAR);
                int month1 = cal1.get(Calendar.MONTH) + 1;
                int day1 = cal1.get(Calendar.DATE);
                int year2 = cal2.get(Calendar.YEAR);
                int month2 = cal2.get(Calendar.MONTH) + 1;
                int day2 = cal2.get(Calendar.DATE);
                String sMonth;
                if(month < 10){
                    sMonth = "0" + month;
                }else{
                    sMonth = month + "";
                }
                String sDay;
                if(day < 10){
                    sDay = "0" + day;
                }else{
                    sDay = day + "";
                }
                String sMonth1;
                if(month1 < 10){
                    sMonth1 = "0" + month1;
                }else{
                    sMonth1 = month1 + "";
                }
                String sDay1;
                if(day1 < 10){
                    sDay1 = "0" + day1;
                }else{
                    sDay1 = day1 + "";
                }
                String sMonth2;
                if(month2 < 10){
                    sMonth2 = "0" + month2;
                }else{
                    sMonth2 = month2 + "";
                }
                String sDay2;
                if(day2 < 10){
                    sDay2 = "0" + day2;
                }else{
                    sDay2 = day2 + "";
                }
                String panEndTime =  year+sMonth+sDay+"000000";
                // The 23:00 suffix moves both view ends 23 hours, or 0.0828 units, past their
                // midnights, while panEndTime stays at today's midnight.
                String viewEndTime =  year1+sMonth1+sDay1+"230000";
                String viewStartTime =  year2+sMonth2+sDay2+"230000";
                Double panEnd = 0.0;
                Double viewEnd = 0.0;
                Double viewStart = 0.0D;
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
                try {
                    panEnd = sdf.parse(panEndTime).getTime() / 1E9;
                    viewEnd = sdf.parse(viewEndTime).getTime() / 1E9;
                    viewStart = sdf.parse(viewStartTime).getTime() / 1E9;
                    Log.i("最小值",panEnd+"，"+panEndTime);
                    Log.i("最大值",viewEnd+","+viewEndTime);
                    Log.i("超大值",viewStart+","+viewStartTime);
                    // 平移范围
                    double[] rgl = new double[4];
                    rgl[0] = viewStart;  // X轴的最小值
                    rgl[1] = panEnd;  // x轴的最大值
                    rgl[2] = 3.5;
                    rgl[3] = 30;
                    render.setPanLimits(rgl);
                    render.setXAxisMin(viewStart);
                    render.setXAxisMax(viewEnd);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }else if(rangeIndex == 5) { // 近两个月
            Log.i("按2月调用", "---------------");
            if(list.size() >= 0) {
                Calendar cal = Calendar.getInstance();
                Calendar cal1 = Calendar.getInstance();
                // From 60 days back to 8 days ahead: 68 days, or 5.8752 x units.
                cal1.add(Calendar.DAY_OF_MONTH, 8);
                Calendar cal2 = Calendar.getInstance();
                cal2.add(Calendar.DAY_OF_MONTH, -60);
                /**
                 * 取当前日期及显示范围的起止日期
                 */
                int year = cal.get(Calendar.YEAR);
                int month = cal.get(Calendar.MONTH) + 1;
                int day = cal.get(Calendar.DATE);
                int year1 = cal1.get(Calendar.YEAR);
                int month1 = cal1.get(Calendar.MONTH) + 1;
                int day1 = cal1.get(Calendar.DATE);
                int year2 = cal2.get(Calendar.YEAR);
                int month2 = cal2.get(Calendar.MONTH) + 1;
                int day2 = cal2.get(Calendar.DATE);
                String sMonth;
                if(month < 10){
                    sMonth = "0" + month;
                }else{
                    sMonth = month + "";
                }
                String sDay;
                if(day < 10){
                    sDay = "0" + day;
                }else{
                    sDay = day + "";
                }
                String sMonth1;
                if(month1 < 10){
                    sMonth1 = "0" + month1;
                }else{
                    sMonth1 = month1 + "";
                }
                String sDay1;
                if(day1 < 10){
                    sDay1 = "0" + day1;
                }else{
                    sDay1 = day1 + "";
                }
                String sMonth2;
                if(month2 < 10){
                    sMonth2 = "0" + month2;
                }else{
                    sMonth2 = month2 + "";
                }
                String sDay2;
                if(day2 < 10){
                    sDay2 = "0" + day2;
                }else{
                    sDay2 = day2 + "";
                }
                String panEndTime =  year+sMonth+sDay+"000000";
                String viewEndTime =  year1+sMonth1+sDay1+"230000";
                String viewStartTime =  year2+sMonth2+sDay2+"230000";
                Double panEnd = 0.0;
                Double viewEnd = 0.0;
                Double viewStart = 0.0D;
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
                try {
                    panEnd = sdf.parse(panEndTime).getTime() / 1E9;
                    viewEnd = sdf.parse(viewEndTime).getTime() / 1E9;
                    viewStart = sdf.parse(viewStartTime).getTime() / 1E9;
                    Log.i("最小值",panEnd+"，"+panEndTime);
                    Log.i("最大值",viewEnd+","+viewEndTime);
                    Log.i("超大值",viewStart+","+viewStartTime);
                    // 平移范围
                    double[] rgl = new double[4];
                    rgl[0] = viewStart;  // X轴的最小值
                    rgl[1] = panEnd;  // x轴的最大值
                    rgl[2] = 3.5;
                    rgl[3] = 30;
                    render.setPanLimits(rgl);
                    render.setXAxisMin(viewStart);
                    render.setXAxisMax(viewEnd);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }else if(rangeIndex == 6) { // 近三个月
            Log.i("按3月调用", "---------------");
            if(list.size() >= 0) {
                Calendar cal = Calendar.getInstance();
                Calendar cal1 = Calendar.getInstance();
                // From 90 days back to 10 days ahead: 100 days, or 8.64 x units.
                cal1.add(Calendar.DAY_OF_MONTH, 10);
                Calendar cal2 = Calendar.getInstance();
                cal2.add(Calendar.DAY_OF_MONTH, -90);
                /**
                 * 取当前日期及显示范围的起止日期
                 */
                int year = cal.get(Calendar.YEAR);
                int month = cal.get(Calendar.MONTH) + 1;
                int day = cal.get(Calendar.DATE);
                int year1 = cal1.get(Calendar.YEAR);
                int month1 = cal1.get(Calendar.MONTH) + 1;
                int day1 = cal1.get(Calendar.DATE);
                int year2 = cal2.get(Calendar.YEAR);
                int month2 = cal2.get(Calendar.MONTH) + 1;
                int day2 = cal2.get(Calendar.DATE);
                String sMonth;
                if(month < 10){
                    sMonth = "0" + month;
                }else{
                    sMonth = month + "";
                }
                String sDay;
                if(day < 10){
                    sDay = "0" + day;
                }else{
                    sDay = day + "";
                }
                String sMonth1;
                if(month1 < 10){
                    sMonth1 = "0" + month1;
                }else{
                    sMonth1 = month1 + "";
                }
                String sDay1;
                if(day1 < 10){
                    sDay1 = "0" + day1;
                }else{
                    sDay1 = day1 + "";
                }
                String sMonth2;
                if(month2 < 10){
                    sMonth2 = "0" + month2;
                }else{
                    sMonth2 = month2 + "";
                }
                String sDay2;
                if(day2 < 10){
                    sDay2 = "0" + day2;
                }else{
                    sDay2 = day2 + "";
                }
                String panEndTime =  year+sMonth+sDay+"000000";
                String viewEndTime =  year1+sMonth1+sDay1+"230000";
                String viewStartTime =  year2+sMonth2+sDay2+"230000";
                Double panEnd = 0.0;
                Double viewEnd = 0.0;
                Double viewStart = 0.0D;
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
                try {
                    panEnd = sdf.parse(panEndTime).getTime() / 1E9;
                    viewEnd = sdf.parse(viewEndTime).getTime() / 1E9;
                    viewStart = sdf.parse(viewStartTime).getTime() / 1E9;
                    Log.i("最小值",panEnd+"，"+panEndTime);
                    Log.i("最大值",viewEnd+","+viewEndTime);
                    Log.i("超大值",viewStart+","+viewStartTime);
                    // 平移范围
                    double[] rgl = new double[4];
                    rgl[0] = viewStart;  // X轴的最小值
                    rgl[1] = panEnd;  // x轴的最大值
                    rgl[2] = 3.5;
                    rgl[3] = 30;
                    render.setPanLimits(rgl);
                    render.setXAxisMin(viewStart);
                    render.setXAxisMax(viewEnd);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }else {
            // Any other rangeIndex, in practice 0 after a single date is picked, shows one day. The
            // day is taken from the first point's time, or from today when the list is empty.
            if(list.size() >= 0) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
                Date firstTime = null;
                Date lastTime = null;
                if(list.size() == 0) {
                    firstTime = new Date();
                    lastTime = new Date();
                }else {
                    try {
                        firstTime = sdf.parse(list.get(0).get("time"));
                        lastTime = sdf.parse(list.get(list.size() - 1).get("time"));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                // The same formatter is switched to yyyyMMdd to take only the date part of the
                // first point's time.
                sdf.applyPattern("yyyyMMdd");
                /**
                 * 取第一条数据所在的日期
                 */
                String day = sdf.format(firstTime);
                String viewStartTime = day + "000000";  // 当天的开始时间
                String viewEndTime = day + "060000";
                // SimpleDateFormat is lenient by default, so hour 24 parses as the next day's
                // 00:00. Panning then covers the whole day, while the view shows 00:00 to 06:00,
                // which is 0.0216 of the day's 0.0864 units.
                String panEndTime = day + "240000";  // 当天的末尾时间
                System.out.println(viewStartTime+","+viewEndTime+",");
                SimpleDateFormat sdf2 = new SimpleDateFormat("yyyyMMddHHmmss");
                Double viewStart = 0.0;
                Double viewEnd = 0.0;
                Double panEnd = 0.0D;
                try {
                    viewStart = sdf2.parse(viewStartTime).getTime() / 1E9;
                    viewEnd = sdf2.parse(viewEndTime).getTime() / 1E9;
                    panEnd = sdf2.parse(panEndTime).getTime() / 1E9;

                    double[] rgl = new double[4];
                    rgl[0] = viewStart;  // X轴的最小值
                    rgl[1] = panEnd;  // x轴的最大值
                    // The y pan limits here are 0 to 10, and y panning stays off.
                    rgl[2] = 0;
                    rgl[3] = 10;
                    render.setPanLimits(rgl);
                    render.setXAxisMin(viewStart);
                    render.setXAxisMax(viewEnd);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }


        render.setYAxisMin(1); // y轴最小值
        render.setPointSize(10); // 图中曲线上面的点的大小
        // Sideways panning is the only movement left, since zoom and clicks are both off. The pan
        // limits set in the range branches decide how far a chart can be dragged.
        render.setPanEnabled(true, false); // 设置图表可以左右拖动，但不可以上下拖动
        render.setClickEnabled(false); // 设置是否可以点击
        render.setSelectableBuffer(30); // 点击选中的缓冲范围
        // 设置分类轴线上的颜色
        render.setXLabelsColor(Color.BLACK);
        // 设置数值轴线上的颜色
        render.setYLabelsColor(0, Color.BLACK);
        render.setZoomEnabled(false, false);

        // sdf0 parses the yyyyMMddHHmmss strings built below. sdf gives the HH:mm hour labels and
        // sdf2 gives the day part for them.
        SimpleDateFormat sdf0 = new SimpleDateFormat("yyyyMMddHHmmss");  //小写的hh为12小时制，大写HH为24小时制
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        SimpleDateFormat sdf1 = new SimpleDateFormat("yy/MM/dd");
        SimpleDateFormat sdf2 = new SimpleDateFormat("yyyyMMdd");
        Date dater = null;
        Date today = null;


        // today is the first point's date, or the current date when the list is empty. The hour
        // labels therefore fall on the same day that the single-day branch above put in view.
        if(list.size() >= 0){
            if(list.size() == 0) {
                today = new Date();
            }else {
                try {
                    today = sdf0.parse(list.get(0).get("time"));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            if(rangeIndex == 0){  // 如果是当天的数据，就显示当天的数据
                // 24 labels from 00:00 to 23:00, each placed 0.0036 units after the last and
                // showing that hour's HH:mm text.
                for(int i = 0; i < 24; i++){
                    String day = sdf2.format(today); /*得到yyyyMMdd格式的日期*/
                    String hourTime;
                    if(i<10){
                        hourTime  = day+"0"+i+"0000";
                    }else{
                        hourTime  = day+i+"0000";
                    }
                    Log.i("x坐标", hourTime);
                    Double dateX = 0.0;
                    try {
                        dater = sdf0.parse(hourTime);
                        dateX = sdf0.parse(hourTime).getTime() / 1E9;
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    String date_hh = sdf.format(dater); /*是时间格式字符串，如：“13:45”*/
                    render.addXTextLabel(dateX, date_hh);
                }
                // Two series renderers, one for each dataset series. In single-day mode only index
                // 1, the measured values, gets filled circle points.
                for (int i = 0; i < titles.length; i++) {  /*titles字符串长度*/
                    xyRender = new XYSeriesRenderer(); //系列的渲染类
                    xyRender.setColor(colors[i]); //线条颜色
                    xyRender.setLineWidth(3); //线条宽度
                    if (i == 1) { //测量值曲线
                        xyRender.setPointStyle(PointStyle.CIRCLE);
                        xyRender.setFillPoints(true);
                    }
                    render.addSeriesRenderer(xyRender);
                }
            }else if(rangeIndex == 1){ //最近3天
                Double value_x = 0.0;
                // Four MM/dd labels at the midnights of today and the three days before it.
                for(int i = -3; i <= 0; i++){
                    System.out.println(i);
                    Calendar cal = Calendar.getInstance();
                    cal.add(Calendar.DAY_OF_MONTH, i);
                    int mouth = cal.get(Calendar.MONTH) + 1;
                    int day = cal.get(Calendar.DATE);
                    String sMonth;
                    if(mouth < 10){
                        sMonth = "0" + mouth;
                    }else{
                        sMonth = mouth + "";
                    }
                    String sDay;
                    if(day < 10){
                        sDay = "0" + day;
                    }else{
                        sDay = day + "";
                    }
                    String x = cal.get(Calendar.YEAR) +sMonth+sDay+"000000";
                    System.out.println(x);
                    try {
                        value_x = sdf0.parse(x).getTime() / 1E9;//坐标值
                    } catch (ParseException e) {
                    }
                    render.addXTextLabel(value_x, sMonth+"/"+sDay);  //加入x轴下方显示的标签
                }
                for (int i = 0; i < titles.length; i++) {
                    xyRender = new XYSeriesRenderer();
                    xyRender.setColor(colors[i]);
                    xyRender.setLineWidth(3);
                    render.addSeriesRenderer(xyRender);
                }
            }else if(rangeIndex == 2){ // 近七天
                Double value_x = 0.0;
                // Eight MM/dd labels: today and each of the 7 days before it.
                for(int i = -7; i <= 0; i++){
                    System.out.println(i);
                    Calendar cal = Calendar.getInstance();
                    cal.add(Calendar.DAY_OF_MONTH, i);
                    int mouth = cal.get(Calendar.MONTH) + 1;
                    int day = cal.get(Calendar.DATE);
                    String sMonth;
                    if(mouth < 10){
                        sMonth = "0" + mouth;
                    }else{
                        sMonth = mouth + "";
                    }
                    String sDay;
                    if(day < 10){
                        sDay = "0" + day;
                    }else{
                        sDay = day + "";
                    }
                    String x = cal.get(Calendar.YEAR) +sMonth+sDay+"000000";
                    System.out.println(x);
                    try {
                        value_x = sdf0.parse(x).getTime() / 1E9;//坐标值
                    } catch (ParseException e) {
                    }
                    render.addXTextLabel(value_x, sMonth+"/"+sDay);
                }
                for (int i = 0; i < titles.length; i++) {
                    xyRender = new XYSeriesRenderer();
                    xyRender.setColor(colors[i]);
                    xyRender.setLineWidth(3);
                    render.addSeriesRenderer(xyRender);
                }
            }else if(rangeIndex == 3){ // 近两周
                Double value_x = 0.0;
                // 15 labels two days apart, reaching back 28 days. The ones more than 14 days back
                // lie outside the pan range.
                for(int i = -14; i <= 0; i++){  //每两天一个标签
                    System.out.println(i);
                    Calendar cal = Calendar.getInstance();
                    cal.add(Calendar.DAY_OF_MONTH, i*2);
                    int mouth = cal.get(Calendar.MONTH) + 1;
                    int day = cal.get(Calendar.DATE);
                    String sMonth;
                    if(mouth < 10){
                        sMonth = "0" + mouth;
                    }else{
                        sMonth = mouth + "";
                    }
                    String sDay;
                    if(day < 10){
                        sDay = "0" + day;
                    }else{
                        sDay = day + "";
                    }
                    String x = cal.get(Calendar.YEAR) +sMonth+sDay+"000000";
                    System.out.println(x);
                    try {
                        value_x = sdf0.parse(x).getTime() / 1E9;//坐标值
                    } catch (ParseException e) {
                    }
                    render.addXTextLabel(value_x, sMonth+"/"+sDay);
                }
                for (int i = 0; i < titles.length; i++) {
                    xyRender = new XYSeriesRenderer();
                    xyRender.setColor(colors[i]);
                    xyRender.setLineWidth(3);
                    render.addSeriesRenderer(xyRender);
                }
            }else if(rangeIndex == 4){ // 近一个月
                Double value_x = 0.0;
                // 31 labels five days apart, reaching back 150 days. In the 34-day view only the
                // six at 0 to -25 days fall inside, because the one at -30 days is at midnight,
                // before the 23:00 view start.
                for(int i = -30; i <= 0; i++){  //每五天一个标签
                    System.out.println(i);
                    Calendar cal = Calendar.getInstance();
                    cal.add(Calendar.DAY_OF_MONTH, i*5);
                    int mouth = cal.get(Calendar.MONTH) + 1;
                    int day = cal.get(Calendar.DATE);
                    String sMonth;
                    if(mouth < 10){
                        sMonth = "0" + mouth;
                    }else{
                        sMonth = mouth + "";
                    }
                    String sDay;
                    if(day < 10){
                        sDay = "0" + day;
                    }else{
                        sDay = day + "";
                    }
                    String x = cal.get(Calendar.YEAR) +sMonth+sDay+"000000";
                    System.out.println(x);
                    try {
                        value_x = sdf0.parse(x).getTime() / 1E9;//坐标值
                    } catch (ParseException e) {
                    }
                    render.addXTextLabel(value_x, sMonth+"/"+sDay);
                }
                for (int i = 0; i < titles.length; i++) {
                    xyRender = new XYSeriesRenderer();
                    xyRender.setColor(colors[i]);
                    xyRender.setLineWidth(3);
                    render.addSeriesRenderer(xyRender);
                }
            }else if(rangeIndex == 5){ // 近两个月
                Double value_x = 0.0;
                // 61 labels ten days apart, reaching back 600 days. Within the view that starts at
                // 23:00 sixty days back, only those at 0 to -50 days are shown.
                for(int i = -60; i <= 0; i++){
                    System.out.println(i);
                    Calendar cal = Calendar.getInstance();
                    cal.add(Calendar.DAY_OF_MONTH, i*10);
                    int mouth = cal.get(Calendar.MONTH) + 1;
                    int day = cal.get(Calendar.DATE);
                    String sMonth;
                    if(mouth < 10){
                        sMonth = "0" + mouth;
                    }else{
                        sMonth = mouth + "";
                    }
                    String sDay;
                    if(day < 10){
                        sDay = "0" + day;
                    }else{
                        sDay = day + "";
                    }
                    String x = cal.get(Calendar.YEAR) +sMonth+sDay+"000000";
                    System.out.println(x);
                    try {
                        value_x = sdf0.parse(x).getTime() / 1E9;//坐标值
                    } catch (ParseException e) {
                    }
                    render.addXTextLabel(value_x, sMonth+"/"+sDay);
                }
                for (int i = 0; i < titles.length; i++) {
                    xyRender = new XYSeriesRenderer();
                    xyRender.setColor(colors[i]);
                    xyRender.setLineWidth(3);
                    render.addSeriesRenderer(xyRender);
                }
            }else if(rangeIndex == 6){ // 近三个月
                Double value_x = 0.0;
                // 91 labels fifteen days apart, reaching back 1350 days. Within the view that
                // starts at 23:00 ninety days back, only those at 0 to -75 days are shown.
                for(int i = -90; i <= 0; i++){
                    System.out.println(i);
                    Calendar cal = Calendar.getInstance();
                    cal.add(Calendar.DAY_OF_MONTH, i*15);
                    int mouth = cal.get(Calendar.MONTH) + 1;
                    int day = cal.get(Calendar.DATE);
                    String sMonth;
                    if(mouth < 10){
                        sMonth = "0" + mouth;
                    }else{
                        sMonth = mouth + "";
                    }
                    String sDay;
                    if(day < 10){
                        sDay = "0" + day;
                    }else{
                        sDay = day + "";
                    }
                    String x = cal.get(Calendar.YEAR) +sMonth+sDay+"000000";
                    System.out.println(x);
                    try {
                        value_x = sdf0.parse(x).getTime() / 1E9;//坐标值
                    } catch (ParseException e) {
                    }
                    render.addXTextLabel(value_x, sMonth+"/"+sDay);
                }
                for (int i = 0; i < titles.length; i++) {
                    xyRender = new XYSeriesRenderer();
                    xyRender.setColor(colors[i]);
                    xyRender.setLineWidth(3);
                    render.addSeriesRenderer(xyRender);
                }
            }
        }

        render.setXLabels(0);  // 不显示默认的x轴标签，只用自定义标签
        return render;
    }


    /**
     * dataList1 and dataList2 hold the parsed points that feed each chart and its table. initViews
     * replaces them on every draw, and the handler, the tab listener and the table button bind
     * them to the shared list view.
     */
    private List<HashMap<String, String>> dataList1 = new ArrayList<HashMap<String,String>>();  // 第1个要显示的列表（血糖列表）
    private List<HashMap<String, String>> dataList2 = new ArrayList<HashMap<String,String>>();  // 第2个要显示的列表（糖化血红蛋白列表）

    /**
     * 将json数据解析为list集合
     * @param array 服务器返回的数据
     * @param logType 要保留的日志类型
     * @param type 数据类型（"1"：血糖，单位mmol/L；"2"：糖化血红蛋白，单位%）
     */
    public List<HashMap<String, String>> arrayToList(JSONArray array, String logType, String type) {
        // Keeps only the entries whose logType equals the given one, so a null logType keeps
        // nothing. For each kept entry it takes eventObject and eventValue from the first
        // eventList element and time from the entry itself. It adds the unit chosen by type, and
        // any type other than "1" or "2" keeps mmol/L.
        List<HashMap<String, String>> list = new ArrayList<HashMap<String,String>>();
        HashMap<String, String> map = new HashMap<String, String>();
        String unit = "mmol/L";
        if("1".equals(type)) {
            unit = "mmol/L";
        }else if("2".equals(type)) {
            unit = "%";
        }
        for (int i = 0; i < array.length(); i++) {
            try {
                // An entry missing any of these keys throws JSONException and is skipped on its
                // own, while the loop carries on with the next entry.
                if (logType != null && logType.equals(array.getJSONObject(i).getString("logType"))) {
                    // A new map is made for each kept entry, so no two list items share one map.
                    map = new HashMap<String, String>();
                    map.put("eventObject", array.getJSONObject(i).getJSONArray("eventList").getJSONObject(0).getString("eventObject"));
                    map.put("eventValue", array.getJSONObject(i).getJSONArray("eventList").getJSONObject(0).getString("eventValue"));
                    map.put("time", array.getJSONObject(i).getString("time"));
                    map.put("unit", unit);
                    list.add(map);  // 拼接成的集合
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    /**
     * Hit-tests a touch on the chart and shows a popup with the touched value. Every return is
     * false, so the chart view still receives the event and can pan.
     */
    private View.OnTouchListener chartViewOnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            // A popup left from an earlier touch is closed first, so only the popup for this touch
            // can stay open.
            dismissPopupWindow();

            mEventEndX = (int) event.getX();
            mEventEndY = (int) event.getY();
            Log.v("X=", mEventEndX+"");
            Log.v("Y=", mEventEndY+"");
            // The offset adds the distance from mEventStartX and is then capped at 0, so it only
            // ever records a net move to the left.
            mScreenOffsetX += mEventEndX - mEventStartX == 0 ? 0 : mEventEndX - mEventStartX;
            mScreenOffsetX = mScreenOffsetX > 0 ? 0 : mScreenOffsetX;

            // 点击位置在图表边框之外时不处理
            if (event.getX() < CHART_MARGINS_LEFT || event.getX() > layout.getRight() - CHART_MARGINS_RIGHT  || event.getY()
                    < CHART_MARGINS_TOP || event.getY() > layout.getBottom() - CHART_MARGINS_TOP) {
                return false;
            }
            Log.v("提示", "-1");
            int screenW = getActivity().getWindowManager().getDefaultDisplay().getWidth();
            int screenH = getActivity().getWindowManager().getDefaultDisplay().getHeight();
            int chartW = gv.getWidth();
            int chartH = gv.getHeight();
            // For a chart 940 px wide, (940 - 40) / 9 gives 100 px per x gap.
            int xGapLength = (chartW - CHART_MARGINS_LEFT - CHART_MARGINS_RIGHT) / CHART_X_LABELS;
            int yGapLength = (chartH - CHART_MARGINS_TOP - chart_margins_bottom) / CHART_Y_LABELS;
            // 滑动上下限制，超过限制则按照上下限设置
            mScreenOffsetX = mScreenOffsetX < -xGapLength * (panXLimit - CHART_X_AXISMAX)
                    ? -xGapLength * (panXLimit - CHART_X_AXISMAX) : mScreenOffsetX;
            // 根据当前的画面偏移量确定看到的是哪一个数据点
            int currentIndex = Math.round(mScreenOffsetX / xGapLength);
            // 换算为屏幕上的坐标
            int eventX = mEventEndX + ((screenW - chartW) / 2);
            // Adding half the difference between screen and chart size treats the chart as centred
            // on the screen. A 1080 px screen with a 940 px chart adds 70 px to x.
            int eventY = mEventEndY + ((screenH - chartH) / 2);

            // 若点中了数据点，则显示提示框
            SeriesSelection seriesSelection = gv.getCurrentSeriesAndPoint();
            // Reads the first lineEndX points of series0, the measured series. The popup text
            // comes from seriesSelection, and the loop stops after the first pass that shows it.
            for (int i = 0; i < lineEndX; i++) {
                int x = (int) series0.getX(i);
                int y = (int) series0.getY(i);
                x = (x - 1) * xGapLength + CHART_MARGINS_LEFT;
                y = (CHART_Y_AXISMAX - y) * yGapLength / 10 + CHART_MARGINS_TOP;
                Log.v("提示", "0");
                if (seriesSelection != null) {
                    boolean mType = false;
                    mPopTxt3.setText("测量值:" + seriesSelection.getValue());
                    Log.v("提示", "1");
                    // When less than POPWIN_WIDTH is left to the right edge, the popup moves left
                    // by its width and its text aligns right. For example, eventX 1000 on a 1080
                    // px screen with a 243 px popup moves to 757.
                    if (screenW - eventX < POPWIN_WIDTH) {
                        mPopTxt1.setGravity(Gravity.RIGHT);
                        mPopTxt2.setGravity(Gravity.RIGHT);
                        mPopTxt3.setGravity(Gravity.RIGHT);
                        Log.v("项目:", mPopTxt1.getText().toString());
                        Log.v("次数:", mPopTxt2.getText().toString());
                        Log.v("值:", mPopTxt3.getText().toString());
                        Log.v("提示", "2-2");
                        eventX -= POPWIN_WIDTH;
                    } else {
                        mPopTxt1.setGravity(Gravity.LEFT);
                        mPopTxt2.setGravity(Gravity.LEFT);
                        mPopTxt3.setGravity(Gravity.LEFT);
                        Log.v("项目:", mPopTxt1.getText().toString());
                        Log.v("次数:", mPopTxt2.getText().toString());
                        Log.v("值:", mPopTxt3.getText().toString());
                        Log.v("提示", "2-2");
                    }
                    mPopupWindow = new PopupWindow(mPopupView, POPWIN_WIDTH, POPWIN_HEIGHT);
                    Log.v("提示", "3");
                    if (!mType) {

                        if (mPopupWindow.isShowing()) {
                            mPopupWindow.update(eventX, eventY, POPWIN_WIDTH, POPWIN_HEIGHT);
                            Log.v("提示", "5-1");
                            return false;
                        }
                        // Shown at screen coordinates with NO_GRAVITY, in the window that gv
                        // belongs to.
                        mPopupWindow.showAtLocation(gv, Gravity.NO_GRAVITY, eventX, eventY);
                        Log.v("提示", "5-2");
                    }

                    break;
                }
            }
            return false;
        }
    };

    /**
     * 隐藏浮动条
     */
    private void dismissPopupWindow() {
        // Each popup is closed only if it is showing and is then set to null, so a call with no
        // popup open changes nothing.
        if (mPopupWindow != null) {
            if (mPopupWindow.isShowing()) {
                mPopupWindow.dismiss();
            }
            mPopupWindow = null;
        }
        if (mPopupWindow1 != null) {
            if (mPopupWindow1.isShowing()) {
                mPopupWindow1.dismiss();
            }
            mPopupWindow1 = null;
        }
        if (popWin != null) {
            if (popWin.isShowing()) {
                popWin.dismiss();
            }
            popWin = null;
        }
    }

    @Override
    public void onResume(){

        // data_spinner is set in onCreateView, which the fragment lifecycle runs before onResume.
        // The position is saved to the application before the superclass call.
        timeOrdersItem = data_spinner.getSelectedItemPosition();
        myApplication.setTimeOrdersItem(timeOrdersItem);
        super.onResume();
    }

    /**
     * showToday1 and showToday2 are the per-tab dates in yyyy-MM-dd form. showTime replaces them
     * only with accepted days up to today, and tab switches copy them into the picker defaults.
     */
    private String showToday1;
    private String showToday2;
}
