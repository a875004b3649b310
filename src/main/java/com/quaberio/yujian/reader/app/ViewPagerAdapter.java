/*
 * Serves a fixed list of ready-made views as ViewPager pages. Each page's key object is the View
 * itself, which is why isViewFromObject is a plain identity check. Pages are only added to and
 * removed from the container, never created, so the list must not change while the adapter is
 * attached.
 */
package com.quaberio.yujian.reader.app;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class ViewPagerAdapter extends PagerAdapter{
    
    private List<View> views;
    
    public ViewPagerAdapter(List<View> views)
    {
        this.views = views;
    }
    
    @Override  
    public void destroyItem(ViewGroup container, int position, Object object){  
        container.removeView(views.get(position));  
    }  
  
    @Override  
    public Object instantiateItem(ViewGroup container, int position){  
        container.addView(views.get(position), 0);  
        // Returning the view itself as the key is what lets isViewFromObject compare by identity.
        return views.get(position);  
    }  
  
    @Override  
    public int getCount() {  
        return views.size();  
    }  
  
    @Override  
    public boolean isViewFromObject(View arg0, Object arg1) {  
        return arg0==arg1;  
    }
}
