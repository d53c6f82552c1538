/*
 * Shows a swipeable guide of plain coloured pages built in code, one page per entry of
 * PAGE_COLORS. Only the last page reacts to a click: it saves GUIDE_V0 as false and moves to
 * MainActivity, finishing the guide.
 */
package com.evradex.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;

import com.evradex.MainActivity;
import com.evradex.R;
import com.evradex.utils.PreferencesUtil;

/**
 * First-run guide. The last page's button opens the main screen, and the guide is not shown again.
 */
public class GuideActivity extends BaseActivity {
    /**
     * The page count and each page's background both come from this array, so adding a colour adds
     * a page and moves the button to the new last page.
     */
    private static final int[] PAGE_COLORS = {0xFF1565C0, 0xFF2E7D32, 0xFFEF6C00};

    @BindView(R.id.whatsnew_viewpager)
    ViewPager mViewPager;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_guide;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        mViewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return PAGE_COLORS.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the page view itself, so an identity comparison is
                // enough here.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                TextView page = new TextView(GuideActivity.this);
                page.setBackgroundColor(PAGE_COLORS[position]);
                page.setTextColor(Color.WHITE);
                page.setTextSize(22);
                page.setGravity(Gravity.CENTER);
                // With three colours this is position 2, and only that page gets the text and the
                // click handler.
                if (position == PAGE_COLORS.length - 1) {
                    page.setText("立即体验");
                    page.setOnClickListener(v -> {
                        // The flag is saved before the jump, and passing true finishes this
                        // screen, so back does not return to the guide.
                        PreferencesUtil.saveBoolean(GuideActivity.this, "GUIDE_V0", false);
                        jumpToPage(MainActivity.class, null, true);
                    });
                }
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Removing the view that the pager drops balances the addView in instantiateItem.
                container.removeView((View) object);
            }
        });
    }
}
