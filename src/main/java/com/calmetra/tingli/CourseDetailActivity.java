/*
 * Shows one course, a TataActicle handed over in the launching Intent, as a header (title, image,
 * view and course counts) above a two-page pager holding the course catalog and its description.
 * toCourseDetailActivity stores the article under the "collection" extra, and onCreate reads it
 * back to derive the code and title the catalog page is built from. Both header buttons and the
 * tab strip's page-change callback funnel into selectTab, which keeps separators, label colors and
 * the pager's current page in step. onCreate must find every view before initInitViewAndData runs,
 * because selectTab and initData dereference them.
 */
package com.calmetra.tingli;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.tormevex.base.ETFragmentActivity;
import com.tormevex.base.util.ImageManager;
import com.tormevex.base.view.PagerSlidingTabStrip;
import com.tormevex.ebase.data.TataActicle;
import com.tormevex.tools.imageviewer.ImageViewerHelper;

public class CourseDetailActivity extends ETFragmentActivity {
	
    private SystemBarTintManager tintManager;
	
	private ViewPager contentPager;
	TataActicle collection;
	private ImageView mainImage;
	private TextView titleText;
	private TextView downloadText;
	private TextView mainCatagoryText;
	private TextView muluBtn;
	private TextView introBtn;
	private View sep2;
	private  View sep1;
	private PagerSlidingTabStrip tabs;

	private mPagerAdapter adapter;
	
	private boolean isFirst = true;

    private String code;
    
    private String title;
    
    /**
     * The article must be Serializable, since it travels as an Intent extra and onCreate reads it
     * with getSerializableExtra under the same "collection" key.
     */
    public static void toCourseDetailActivity(Activity activity,TataActicle da){
    	Intent intent = new Intent(activity,CourseDetailActivity.class);
    	intent.putExtra("collection", da);
    	activity.startActivity(intent);
    	activity.overridePendingTransition(R.anim.base_open_in_anim, R.anim.base_open_out_anim);
    }
	
	
    /**
     * muluBtn selects page 0 (catalog) and introBtn page 1 (description), so both go through the
     * same selectTab path as a swipe.
     */
    private void initHeaderView() {
    	mainImage = (ImageView) findViewById(R.id.mainImage);
        titleText = (TextView)findViewById(R.id.titleText);
        downloadText = (TextView)findViewById(R.id.downloadText);
        mainCatagoryText =(TextView) findViewById(R.id.mainCatagoryText);  
        
        introBtn = (TextView) findViewById(R.id.introBtn);
        muluBtn =(TextView) findViewById(R.id.muluBtn);
        muluBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				selectTab(0);
			}
		});
        introBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				selectTab(1);
			}
		});
	}

	/**
	 * Position 0 builds a catalog fragment from code and title, and every other position builds a
	 * description fragment from the article's subtitle. A state pager adapter may drop off-screen
	 * fragments and call getItem again, so code, title and collection must already be set whenever
	 * the pager asks.
	 */
	private class mPagerAdapter extends FragmentStatePagerAdapter {
        public mPagerAdapter(FragmentManager fm) {
            super(fm);
        }
        @Override
        public Fragment getItem(int position) {
        		if (position==0){
        			return new CourseCatalogListFragment(code,title);
        		}else {
                    return new CourseDescListFragment(collection.getSubtitle());
				}
        }
        @Override
        public int getCount() {
            return 2;
        }
        @Override
        public CharSequence getPageTitle(int position) {
        	return "test";
        }
    }
    private void initView(){
    	contentPager = (ViewPager) findViewById(R.id.pager);
        adapter = new mPagerAdapter(getSupportFragmentManager());
        contentPager.setAdapter(adapter);
        // With only two pages, an off-screen limit of 1 keeps both fragments alive once created.
        contentPager.setOffscreenPageLimit(1);
        tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        tabs.setTextColorResource(R.color.black);
        tabs.setDividerColorResource(R.color.common_list_divider);
        tabs.setIndicatorColorResource(R.color.red);
        tabs.setSelectedTextColorResource(R.color.red);
        tabs.setViewPager(contentPager);
        // Routing swipes through selectTab keeps the header buttons and separators consistent with
        // the page shown, whichever way the user switched.
        tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
                selectTab(position);
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});

    }

    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.course_detail);
		// Precondition: the activity is started with a "collection" extra, as
		// toCourseDetailActivity does; the next line dereferences it at once.
		collection = (TataActicle) getIntent().getSerializableExtra("collection");
        // The id is stringified for the catalog fragment, e.g. id 42 becomes "42".
        code = String.valueOf(collection.getId());
        title = collection.getTitle();
		// The separators are fetched before initInitViewAndData because selectTab(0) toggles them.
		sep1 = this.findViewById(R.id.sep1);
		sep2 = this.findViewById(R.id.sep2);
		initHeaderView();
		initInitViewAndData();
	}

	private void initInitViewAndData() {
		// Order matters: initView creates the pager that selectTab moves, initData fills the
		// header, and selectTab(0) then sets the catalog as the starting state.
		initView();
		initData();
		selectTab(0);
	}
	
	// Tab 0 is the catalog, any other index shows the description
	public void selectTab(int index){
		// The selected label takes 0xff31be6f and the other 0xff555555; only the separator of the
		// selected side is shown, and INVISIBLE keeps its layout space so the header does not
		// shift.
		if (index==0){
        	sep1.setVisibility(View.VISIBLE);
        	sep2.setVisibility(View.INVISIBLE);
        	contentPager.setCurrentItem(0);
        	introBtn.setTextColor(0xff555555);
        	muluBtn.setTextColor(0xff31be6f);
        }else{
        	sep1.setVisibility(View.INVISIBLE);
        	sep2.setVisibility(View.VISIBLE);
        	contentPager.setCurrentItem(1);
        	introBtn.setTextColor(0xff31be6f);
        	muluBtn.setTextColor(0xff555555);
        }
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (isFirst) {
			isFirst = false;
		}
	}
	
	public void refreshBookDetailInfo() {
        // Without an article or id nothing is shown; this stops before any getter below is called.
        if (this.collection == null || this.collection.getId()==null) {
            return;
        }
        // An empty title leaves whatever text the layout already holds.
        if (!TextUtils.isEmpty(collection.getTitle())) {
        	titleText.setText(collection.getTitle());
        }
        // Appends a fixed suffix to the view count, e.g. 120 becomes "120次下载".
        downloadText.setText(collection.getViewTimes() + "次下载");
        if (!TextUtils.isEmpty(collection.getTypeName())) {
        	String category = collection.getTypeName();
        }

        // Wraps the course count in fixed text, e.g. 5 becomes "包含课程5个".
        mainCatagoryText.setText("包含课程" + collection.getNum() + "个");
        if (!TextUtils.isEmpty(collection.getSubtitle())) {
        	collection.getSubtitle();
        }
    }
	
	public void initData() {
		 if (!TextUtils.isEmpty(collection.getTitle())) {
	        	titleText.setText(collection.getTitle());
	     }
		 // The image is bound before the click listener is attached; the listener reads the URL
		 // again at tap time.
		 ImageManager.bindImage(mainImage,collection.getImgUrl());
		 mainImage.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					if(!TextUtils.isEmpty(collection.getImgUrl()) && collection.getImgUrl().toLowerCase().startsWith("http")){
						ImageViewerHelper.open(CourseDetailActivity.this,collection.getImgUrl());
					}
				}
			});
		 refreshBookDetailInfo();
	}


	/**
	 * Fixed statistics type for this screen; getStatValue pairs it with the course id.
	 */
	public String getStatType() {
		return "course_detail_menu";
	}


	public String getStatValue() {
		return String.valueOf(collection.getId());
	}

}
