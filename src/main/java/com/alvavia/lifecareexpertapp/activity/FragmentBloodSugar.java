/*
 * Shows a line chart of two series, one of random values and one flat at 110, inside a fragment,
 * and opens a small popup describing the chart point the user touches. onCreateView builds the
 * dataset and renderer once and wraps them in an AChartEngine GraphicalView. On later calls it
 * moves that same view into the newly inflated container. The touch listener first closes any open
 * popup and asks the chart which point lies under the finger. It then fills the popup's three text
 * rows and places the popup beside the touch, flipping it to the left near the screen's right
 * edge.
 */
package com.alvavia.lifecareexpertapp.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alvavia.lifecareexpertapp.R;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.LineChart;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.SeriesSelection;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class FragmentBloodSugar extends Fragment{
	private LineChart xychart;
	private GraphicalView gv;
	private LinearLayout layout;
	private XYMultipleSeriesDataset ds;
	/**
	 * After getDataset runs, this holds the last series built, the flat one at index 1, and the
	 * touch listener reads point coordinates from it.
	 */
	private XYSeries series;
	private XYMultipleSeriesRenderer render;
	private XYSeriesRenderer xyRender;
	
	
	/**
	 * These pixel margins feed only the touch-geometry math; the renderer's own margins are set
	 * separately in getRenderer.
	 */
	private final int CHART_MARGINS_LEFT=20;
	private final int CHART_MARGINS_TOP=30;
	/**
	 * Has no initializer, so it is 0 when pix_Height is computed.
	 */
	private int chart_margins_bottom;
	private final int CHART_MARGINS_RIGHT=20;
	/**
	 * Divides the plot width into columns in the touch listener, independent of the renderer's
	 * setXLabels(10).
	 */
	private final int CHART_X_LABELS=9;
	private final int CHART_Y_LABELS=6;
	private final int CHART_X_AXISMAX=10;
	private final int CHART_Y_AXISMAX=60;
	/**
	 * Together with CHART_X_AXISMAX this bounds the leftward offset to 30 - 10 = 20 columns.
	 */
	private int panXLimit=30;
	/**
	 * Caps the touch listener's loop to the first 9 points of the series.
	 */
	private int lineEndX=9;
	// 图表X轴偏移量
	private int mScreenOffsetX = 0;
	
		
	/**
	 * titles and colors are parallel arrays indexed by series number, and titles.length sets how
	 * many series are built and rendered.
	 */
	private  String[] titles = new String[] { "收缩压(mmHg)",
			"脉搏(次/分)" };
	private  int[] colors = new int[] { Color.RED,
			Color.BLUE};
	private  PointStyle[] styles = new PointStyle[] { PointStyle.CIRCLE,
			PointStyle.TRIANGLE };
	
	
	// 弹窗中显示的测量序号
	private int cishu[]={1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20};
	
	private View mPopupView;
	private View mPopupView1;
	private PopupWindow popWin;	
	private PopupWindow mPopupWindow;
	private PopupWindow mPopupWindow1;
	private int POPWIN_WIDTH;
	private int POPWIN_HEIGHT;
	private int POPWIN_WIDTH1;
	private int POPWIN_HEIGHT1;
	private TextView mPopTxt1;
	private TextView mPopTxt2;
	private TextView mPopTxt3;	
	/**
	 * Nothing in this class assigns this after its initializer, so each touch adds the raw touch X
	 * to the offset.
	 */
	private int mEventStartX = 0;
	private int mEventEndX;
	private int mEventEndY;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View parentView = inflater.inflate(R.layout.blood_glucose, container, false);
		layout = (LinearLayout) parentView.findViewById(R.id.chart);
		// The null checks let a recreated fragment view reuse the existing data and renderer;
		// getDataset assigns ds itself, so its return value is not needed here.
		if(ds == null){
			 getDataset();
		}
		 if (render == null) getRenderer();
		
         if(gv==null){
				gv= ChartFactory.getLineChartView(getActivity(),ds,render);
			   layout.addView(gv, new ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT,android.view.ViewGroup.LayoutParams.FILL_PARENT));
			   
			  gv.setOnClickListener(new View.OnClickListener() {
				
				 public void onClick(View v) {
					
				}

		    
	         });			  
			 // The listener returns false, so the GraphicalView still processes each touch itself,
			 // including the click selection the listener relies on.
			 gv.setOnTouchListener(chartViewOnTouchListener);

		}else {
			// The chart view already exists, so it moves from the old view to the new one and is
			// repainted.
			((ViewGroup) gv.getParent()).removeView(gv);
			layout.addView(gv, new ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT,android.view.ViewGroup.LayoutParams.FILL_PARENT));
			gv.repaint();
		}
		
		
		// Sizes are converted to pixels here because PopupWindow and the edge test in the touch
		// listener work in pixels.
		mPopupView = View.inflate(getActivity(), R.layout.pop_msg, null);
		mPopTxt1 = (TextView) mPopupView.findViewById(R.id.msgText1);
		mPopTxt2 = (TextView) mPopupView.findViewById(R.id.msgText2);
		mPopTxt3 = (TextView) mPopupView.findViewById(R.id.msgText3);
		POPWIN_WIDTH = dip2px(getActivity(), 120.2f);
		POPWIN_HEIGHT = dip2px(getActivity(), 60.6f);
		POPWIN_WIDTH1 = dip2px(getActivity(), 97.2f);
		POPWIN_HEIGHT1 = dip2px(getActivity(), 52f);
		
		return parentView;
	}
	

	public int dip2px(Context context, float dipValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// For example, 120.2 dip at density 2.0 gives 240.4 + 3 = 243.4, truncated to 243.
		return (int) (dipValue * scale + 3.0f);
	}

	private XYMultipleSeriesDataset getDataset(){
		ds=new XYMultipleSeriesDataset();

        for (int i = 0; i < titles.length; i++) {
       	 series=new XYSeries(titles[i]);
				switch(i){
				case 0:
					// k runs from 1 to 19, giving 19 points; Math.random() * 80 + 100 lies in
					// [100, 180), and rint rounds it to a whole value from 100 to 180.
					for (int k = 1; k < 20; k++) {
						int rValue = (int) (Math.rint((Math.random() * 80)+100));
						series.add(k, rValue);
					}
					// The series field is overwritten on every pass, so after the loop it holds
					// the last series created.
					ds.addSeries(series);
					break;
				case 1:
					for (int k = 1; k < 20; k++) {
						int yValue = 110;
						series.add(k, yValue);
					}
					ds.addSeries(series);
					break;
				default:
					break;
				}
				
        }
		return ds;
	
	}
	
	@SuppressLint({ "ResourceAsColor", "ResourceAsColor" })
	public XYMultipleSeriesRenderer getRenderer(){
		render=new XYMultipleSeriesRenderer();
			
		 //设置轴标题字体
		render.setAxisTitleTextSize(40);
		 //设置图表标题字体
		render.setChartTitleTextSize(40);
	 	 //设置轴的数字字体大小
		render.setLabelsTextSize(40);
		 //设置图例文字的大小
		render.setLegendTextSize(40);
	

	    // AChartEngine reads this array as top, left, bottom, right.
	    render.setMargins(new int[] { 50, 50, 55, 55});
	    // Alpha 0 makes the margin area fully transparent.
	    render.setMarginsColor(Color.argb(0, 255, 0, 0));
	    render.setBackgroundColor(Color.TRANSPARENT);
	    render.setApplyBackgroundColor(true);

	     
	    
	  //设置X轴显示的刻度标签的个数
	     render.setXLabels(10);
		    
	     render.setYLabels(12);
	     
	     render.setXLabelsAlign(Paint.Align.RIGHT);
	     render.setYLabelsAlign(Paint.Align.RIGHT);
		 
	     render.setShowGrid(true);
		 render.setGridColor(getResources().getColor(R.color.black));
		 render.setAxesColor(getResources().getColor(R.color.black));

		 render.setFitLegend(true);
		 

	     // The range 40 to 200 covers both the random values from 100 to 180 and the flat line at
	     // 110.
	     render.setYAxisMax(200);
		 render.setYAxisMin(40);
		 
			// Panning is off. The 30-pixel selectable buffer is how close a touch must be for
			// getCurrentSeriesAndPoint to match a point.
			render.setPanEnabled(false, false);
			render.setClickEnabled(true);
			render.setSelectableBuffer(30);
			render.setXLabelsColor(Color.BLACK);
	        render.setYLabelsColor(0,Color.BLACK);

		// One renderer per title is added in order, so renderer i styles series i.
		for (int i = 0; i < titles.length; i++) {
	       xyRender= new XYSeriesRenderer();

			xyRender.setColor(colors[i]);
			xyRender.setLineWidth(3);

			render.addSeriesRenderer(xyRender);
		 }
		
		return render;
	}
	
	
	 /**
     * 折线图触点监听
     */
	private View.OnTouchListener chartViewOnTouchListener=new View.OnTouchListener() {
			
		@Override
                public boolean onTouch(View v, MotionEvent event) {
                	// Closing the previous popup first keeps at most one popup on screen per
                	// touch.
                	dismissPopupWindow();
                	mEventEndX = (int) event.getX();
                	mEventEndY = (int) event.getY();
                	Log.v("X=", "" + mEventEndX);
                    Log.v("Y=", "" + mEventEndY);

                	int oldOffset = mScreenOffsetX;
                	// Both branches of the ternary give the difference, and because the result is
                	// a field, the offset accumulates across touch events before being clamped.
                	mScreenOffsetX = (mEventEndX - mEventStartX == 0 ? 0 : mEventEndX - mEventStartX) + oldOffset;
                	
                	// 偏移量不能大于0
                	mScreenOffsetX = mScreenOffsetX > 0 ? 0 : mScreenOffsetX;
                	

                	
                	// Touches in the margin bands are rejected; the bottom edge reuses the top
                	// margin.
                	if((event.getX()<CHART_MARGINS_LEFT||event.getX()>layout.getRight()-CHART_MARGINS_RIGHT)||(event.getY()<CHART_MARGINS_TOP||event.getY()>layout.getBottom()-CHART_MARGINS_TOP)){
                		return false;
                	}
                	Log.v("\u93bb\u612e\u305a", "-1");

                	// 获得屏幕宽度
                	int screen_Width = getActivity().getWindowManager().getDefaultDisplay().getWidth();
                	// 获得屏幕高度
                	int screen_Height = getActivity().getWindowManager().getDefaultDisplay().getHeight();
                	
                	// 获得图表宽度
                	int chart_Width = gv.getWidth();
                	int chart_Height = gv.getHeight();
                	
                	// 获得图表绘图区域单位像素宽度
                	int pix_Width = (chart_Width - CHART_MARGINS_LEFT - CHART_MARGINS_RIGHT) / CHART_X_LABELS; 	
                	// For example, a chart 1000 px wide gives (1000 - 20 - 20) / 9 = 106 px per
                	// column.
                	int pix_Height = (chart_Height - CHART_MARGINS_TOP - chart_margins_bottom) / CHART_Y_LABELS;

                	// 设置X轴绘图区域负方向最大值，即：向左滑动时候的极限
                	mScreenOffsetX = mScreenOffsetX < -pix_Width * (panXLimit - CHART_X_AXISMAX) ? -pix_Width * (panXLimit - CHART_X_AXISMAX) : mScreenOffsetX;
                	
                	// 计算应该平移的X轴
                	int transformX = Math.round(mScreenOffsetX / pix_Width);
                	
                	
                	// 获得屏幕对于事件坐标X和Y值
                	int event_ScreenX =   mEventEndX + (screen_Width - chart_Width)/2;
                	// This assumes the chart is centred on screen: a 1080 px screen and a 1000 px
                	// chart add 40 to the X value.
                	int event_ScreenY =	mEventEndY + (screen_Height - chart_Height)/2;

                	// The selection is null when no point lies within the selectable buffer, and
                	// then the loop below runs all 9 passes without showing anything.
                	SeriesSelection seriesSelection = gv.getCurrentSeriesAndPoint();
                    // The selection does not depend on i, and the break ends the loop after its
                    // first pass, so the popup is built at most once per event.
                    for(int i=0; i< lineEndX; i++){

                        int valueX = (int)series.getX(i);                                           
                        int xPiex = CHART_MARGINS_LEFT + (valueX-1)*pix_Width;//计算坐标点离原点所占像素
                        
                        int yPiex = CHART_MARGINS_TOP +(CHART_Y_AXISMAX -(int)series.getY(i))* pix_Height/10;
                                           
                        
                        if(seriesSelection != null){              

                        	boolean isPopLow = false;
                       	 
                            mPopTxt1.setText(titles[seriesSelection.getSeriesIndex()]);
                            // pointIndex runs from 0 to 18 over the 19 points, within cishu's 20
                            // entries, so point 0 shows 1.
                            mPopTxt2.setText("\u7ed7\ufffd" + cishu[seriesSelection.getPointIndex()] + "\u5a06\ufffd");
                            mPopTxt3.setText("\u5a34\u5b2e\u567a\u934a\ufffd" + seriesSelection.getValue());  

                        	Log.v("\u93bb\u612e\u305a", "1");

                        	// For example, screen 1080 and event X 1000 leave 80 px, less than a
                        	// 243 px popup, so the text is right-aligned and the popup is shifted
                        	// 243 px left.
                        	if(screen_Width - event_ScreenX < POPWIN_WIDTH){
                        		mPopupView.setPadding(0, dip2px(getActivity(), 1), dip2px(getActivity(), 15), 0);
                        		mPopTxt1.setGravity(Gravity.RIGHT);
                        		mPopTxt2.setGravity(Gravity.RIGHT);
                        		mPopTxt3.setGravity(Gravity.RIGHT);
                        		
                        		event_ScreenX -= POPWIN_WIDTH;
                        	}else{
                        		mPopupView.setPadding(dip2px(getActivity(), 23), dip2px(getActivity(), 1), 0, 0);
                        		mPopTxt1.setGravity(Gravity.LEFT);
                        		mPopTxt2.setGravity(Gravity.LEFT);
                        		mPopTxt3.setGravity(Gravity.LEFT);
                        	}

                        	// A new window is created on each touch, so isShowing is false and
                        	// showAtLocation is the branch taken; isPopLow is always false here,
                        	// so the block runs.
                        	mPopupWindow = new PopupWindow(mPopupView, POPWIN_WIDTH, POPWIN_HEIGHT);

                            if(!isPopLow){
                                if (mPopupWindow.isShowing()) {
                                	mPopupWindow.update(event_ScreenX, event_ScreenY, POPWIN_WIDTH, POPWIN_HEIGHT);	
                                } else {
                                	mPopupWindow.showAtLocation(gv, Gravity.NO_GRAVITY, event_ScreenX, event_ScreenY);
                                }
                            }
                        	


                            break;
                        }
                    }
		// Returning false passes the event on to the chart view's own touch handling.
		return false;
               
                }
				
			};

	/** 
     * 销毁对话框
     */
	private void dismissPopupWindow() {
		// Each popup is dismissed if visible and its reference set to null, so the method can run
		// before any popup exists and the next touch builds a fresh one.
		if (mPopupWindow != null) {
			if (mPopupWindow.isShowing()){
				mPopupWindow.dismiss();
			}
			mPopupWindow = null;
		}
		
		if (mPopupWindow1 != null) {
			if (mPopupWindow1.isShowing()){
				mPopupWindow1.dismiss();
			}
			mPopupWindow1 = null;
		}
		
		if (popWin != null) {
			if (popWin.isShowing()){
				popWin.dismiss();
			}
			popWin = null;
		}
		
		
	}


}
