/*
 * Shows the images in the shared Bimp.tempSelectBitmap list one per page, so the user can page
 * through them and tick or untick each one. init builds one single-column GridView per image, each
 * backed by a PicGridviewAdapter holding just that image, and MyPageAdapter hands those views to
 * the ViewPager. Checkbox changes edit the outer dataList, which starts as the same list object as
 * Bimp.tempSelectBitmap. Each exit (back key, title bar, image caption) assigns dataList back to
 * Bimp.tempSelectBitmap before leaving, and pageChangeListener keeps the page counter text in
 * step.
 */
package com.alvavia.lifecareexpertapp.activity;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvavia.lifecareexpertapp.R;
import com.alvavia.lifecareexpertapp.utils.Bimp;
import com.alvavia.lifecareexpertapp.utils.ImageItem;
import com.alvavia.lifecareexpertapp.utils.PublicWay;
import com.alvavia.lifecareexpertapp.utils.Res;
import com.alvavia.lifecareexpertapp.zoom.ViewPagerFixed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * 这个是用于进行图片浏览时的界面
 *
 */
public class GalleryActivity extends BaseActivity {
    // 删除按钮
    private Button del_bt;
    // 顶部显示的标题
    private TextView textview_gallery;
    // 顶部显示预览图片位置的textview
    private TextView positionTextView;
    // 当前显示的页面位置
    private int location = 0;

    private ViewPagerFixed pager;
    private MyPageAdapter adapter;
    public List<Bitmap> bmp = new ArrayList<Bitmap>();
    public List<String> drr = new ArrayList<String>();
    public List<String> del = new ArrayList<String>();
    private TextView num_pic;

    RelativeLayout photo_relativeLayout;
    private LinearLayout lay_galley_tittle;

    private Intent intent;

    private Context mContext;
	private int positions;
	/**
	 * Initial checked state from the intent, applied in getView to the one page whose index
	 * matches ID.
	 */
	private boolean isChecked;
	/**
	 * Page index from the "positionID" extra, compared with each adapter's i in getView.
	 */
	private int ID;

    private HashMap<Integer, Boolean> mSelectMap = new HashMap<Integer, Boolean>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.plugin_camera_gallery);

        PublicWay.activityList.add(this);
        mContext = this;

        num_pic = (TextView) findViewById(Res.getWidgetID("num_pic"));
        // With no images the counter keeps its layout text; otherwise it starts at "1/n", e.g.
        // "1/4" for four images.
        if (Bimp.tempSelectBitmap.size() > 0)
            num_pic.setText("1/" + Bimp.tempSelectBitmap.size());

        textview_gallery = (TextView) findViewById(Res.getWidgetID("textview_gallery"));
        lay_galley_tittle = (LinearLayout) findViewById(Res.getWidgetID("lay_galley_tittle"));

        del_bt = (Button) findViewById(Res.getWidgetID("gallery_del"));


        lay_galley_tittle.setOnClickListener(new BackListener());

		intent = getIntent();
		// All three extras are read as strings, and parseInt throws NumberFormatException when
		// "position" or "positionID" is absent or not a number, so callers must supply both as
		// digit strings.
		positions = Integer.parseInt(intent.getStringExtra("position"));
		isChecked = Boolean.parseBoolean(intent.getStringExtra("isChecked"));
		ID = Integer.parseInt(intent.getStringExtra("positionID"));

        pager = (ViewPagerFixed) findViewById(Res.getWidgetID("gallery01"));
        // Registered before setCurrentItem below, so the jump to the start page also passes
        // through onPageSelected and refreshes the counter.
        pager.setOnPageChangeListener(pageChangeListener);
        init();
        pager.setPageMargin(getResources().getDimensionPixelOffset(Res.getDimenID("ui_10_dip")));
        // The start page comes from a separate int extra "ID", not from the string extra parsed
        // into the field ID; if it is absent, the pager starts at page 0.
        id = intent.getIntExtra("ID", 0);
        pager.setCurrentItem(id);
    }

    private ArrayList<PicGridviewAdapter> picAdapterList = new ArrayList<PicGridviewAdapter>();
    private GridView pic;
    private PicGridviewAdapter pga;
    private List<GridView> picLists = new ArrayList<GridView>();

    private int id;

    private void init() {

        System.out.println("--------1---------"+Bimp.tempSelectBitmap.size());
        // One page per image; with an empty list no pages are built, and dataList stays null
        // because it is only assigned in the adapter constructor.
        int pageCount = Bimp.tempSelectBitmap.size();
        for (int i = 0; i < pageCount; i++) {
            pic = new GridView(this);
            // Adapter i takes image i as its only item.
            pga = new PicGridviewAdapter(this, Bimp.tempSelectBitmap, i);
            pic.setAdapter(pga);
            picAdapterList.add(pga);
            // A transparent selector hides the grid's press highlight on the single cell.
            pic.setSelector(new ColorDrawable(Color.TRANSPARENT));
            pic.setVerticalScrollBarEnabled(false);
            pic.setNumColumns(1);
            picLists.add(pic);
        }
        adapter = new MyPageAdapter(this, picLists);
        pager.setAdapter(adapter);
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The edited selection is written back before leaving.
            Bimp.tempSelectBitmap = dataList;
            // Returning true consumes the key, so the back handling in super.onKeyDown does not
            // also run.
            onBackPressed();
            finish();
            return true;
        }
		return super.onKeyDown(keyCode, event);
	}

    private void addAnimation(View view) {
        // The keyframes grow the view from half size to 1.3 times, then settle back to normal size
        // on both axes together, over 150 ms.
        float[] vaules = new float[]{0.5f, 0.6f, 0.7f, 0.8f, 0.9f, 1.0f,
                1.1f, 1.2f, 1.3f, 1.25f, 1.2f, 1.15f, 1.1f, 1.0f};
        AnimatorSet set = new AnimatorSet();
        set.playTogether(
                ObjectAnimator.ofFloat(view, "scaleX", vaules),
                ObjectAnimator.ofFloat(view, "scaleY", vaules)
        );
        set.setDuration(150);
        set.start();
    }

    // 返回按钮添加的监听器
    private class BackListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Same write-back as the back key, then leaves through onBackPressed.
            Bimp.tempSelectBitmap = dataList;
            onBackPressed();
        }
    }

    private class GallerySendListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Reuses the incoming intent with all its extras and only retargets it to
            // SendReportActivity.
            finish();
            intent.setClass(mContext, SendReportActivity.class);
            startActivity(intent);
        }
    }

    class MyPageAdapter extends PagerAdapter {
        private List<GridView> mLists;

        public MyPageAdapter(Context context, List<GridView> array) {
            this.mLists = array;
        }

        public int getCount() {
            return mLists.size();
        }

        /**
         * POSITION_NONE makes notifyDataSetChanged drop and re-add every page instead of keeping
         * cached ones.
         */
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        public void finishUpdate(View container) {

        }

        /**
         * Pages are prebuilt in init, so this only attaches the stored GridView and destroyItem
         * detaches it; the same view object comes back when the user pages back.
         */
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(mLists.get(position));
            return mLists.get(position);
        }

        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * ViewPager页面改变时的处理事件
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        public void onPageSelected(int position) {
            // The counter is one-based: selecting index 2 of five images shows "3/5".
            location = position;
            if (Bimp.tempSelectBitmap.size() > 0)
                num_pic.setText((location + 1) + "/" + Bimp.tempSelectBitmap.size());
        }

        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        public void onPageScrollStateChanged(int state) {
        }
    };

    /**
     * Assigned in every PicGridviewAdapter constructor to the list passed in, so after init it
     * refers to Bimp.tempSelectBitmap as it was during init. It is replaced by a new list after
     * each deduplication.
     */
    public ArrayList<ImageItem> dataList;

    private class PicGridviewAdapter extends BaseAdapter {
        private ArrayList<ImageItem> tempSelectBitmap;
        private int i = 0;
        public int PAGE_SIZE = 1;
        private ArrayList<ImageItem> list;

        public PicGridviewAdapter(Context mContext,
                                  ArrayList<ImageItem> tempSelectBitmap, int currentPage) {
            this.tempSelectBitmap = tempSelectBitmap;
            dataList = tempSelectBitmap;
            list = new ArrayList<ImageItem>();
            // PAGE_SIZE is 1, so i equals the page index; for example, page 3 shows
            // tempSelectBitmap.get(3). i is also the value compared with ID in getView.
            i = PAGE_SIZE * currentPage;
            list.add(tempSelectBitmap.get(i));

        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            final ViewHolder viewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.gallery_gridview_item, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.image = (ImageView) convertView.findViewById(R.id.gallery_camera_imagview);
                viewHolder.txt = (TextView) convertView.findViewById(R.id.textview_gallery);
                viewHolder.checkbox = (CheckBox) convertView.findViewById(R.id.checkbox);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // The caption acts as a back control and writes the edited selection back first.
            viewHolder.txt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bimp.tempSelectBitmap = dataList;
                    onBackPressed();
                }
            });
            viewHolder.image.setImageBitmap(list.get(position).getBitmap());
            // Only the page whose index equals the "positionID" extra takes its checked state from
            // the intent, once, when it is first drawn; ID is then cleared so later drawings keep
            // the user's ticks.
            if (i == ID) {
            	ID = -1;
            	viewHolder.checkbox.setChecked(isChecked);
            	if (isChecked) {
	                // While dataList is still the shared list, add appends to
	                // Bimp.tempSelectBitmap itself. The deduplication then returns a new list that
	                // keeps one copy per item in first-seen order.
	                dataList.add(list.get(position));
	                dataList = (ArrayList) removeDuplicateWithOrder(dataList);
            	}else {
                    dataList.remove(list.get(position));
                    // Each untick lowers the shared Bimp.max by one.
                    Bimp.max -= 1;
				}
			}
            viewHolder.checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView,
                                             boolean isChecked) {
                    // Changes are recorded only while the shared list is non-null.
                    if (Bimp.tempSelectBitmap != null) {
                        if (isChecked) {
                            dataList.add(list.get(position));
                            dataList = (ArrayList) removeDuplicateWithOrder(dataList);
                        } else {
                            dataList.remove(list.get(position));
                            Bimp.max -= 1;
                        }
                    }
                }
            });

            return convertView;
        }

        class ViewHolder {
            private CheckBox checkbox;
            public ImageView image;
            public TextView txt;
        }

    }

    /**
     * Returns a new list that keeps the first occurrence of each element in its original order,
     * judged by equals and hashCode, and leaves the input as it is. For example, [a, b, a, c]
     * gives [a, b, c], and an empty list gives an empty list.
     */
    public static List removeDuplicateWithOrder(List list) {
        Set set = new HashSet();

        List newList = new ArrayList();
        for (Iterator iter = list.iterator(); iter.hasNext(); ) {
            Object element = iter.next();
            if (set.add(element))
                newList.add(element);
        }
        return newList;
    }
}
