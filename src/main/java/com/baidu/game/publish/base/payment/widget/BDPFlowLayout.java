/*
 * Lays out its children as a grid of equal-width cells, maxNum per row. onMeasure computes each
 * cell's left, top and width and stores them in the child's FlowLayoutParams. onLayout then places
 * children from those stored values, so a measure pass must come before layout. The setViewClickBg
 * methods restyle every child as selected or unselected and record the chosen index in
 * selectIndex.
 */
package com.baidu.game.publish.base.payment.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.game.publish.base.BaseCallback;
import com.baidu.game.publish.base.utils.DisplayUtils;
import com.baidu.game.publish.base.utils.ResourceUtils;

/**
 * 流式布局控件
 * 
 */
public class BDPFlowLayout extends ViewGroup implements BaseCallback{
    

    /**
     * 横向
     */
    public static final int HORIZONTAL = 0;
    
    /**
     * 纵向
     */
    public static final int VERTICAL = 1;
    
    public static final int SELECT_IDNEX_NONE = -1;
    
    private Context context = null;
    
    private int horizontalSpacing = 0;  //item之间的间隔  
    private int verticalSpacing = 0;    //上下间隔

    private int maxNum = 4;  // 条目显示个数
    
    /**
     * Starts at 0, so isUnSelect is false until a setViewClickBg call finds no match.
     */
    private int selectIndex = 0;

    
    /**
     * 每个view的布局参数,用来记录存放位置的左边和上边距离
     * 
     */
    public static class FlowLayoutParams extends ViewGroup.LayoutParams{
        /**
         * Filled by onMeasure and read by onLayout. The child's height is not stored here; it is
         * taken from the child's measured height.
         */
        private int left;  
        private int top;
        private int width;
        public FlowLayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
        }
        public FlowLayoutParams(int arg0, int arg1) {
            super(arg0, arg1);
        }
        public FlowLayoutParams(LayoutParams source) {
            super(source);
        }
        public void setPosition(int left, int top) {
            this.left = left;
            this.top = top;
        }
        public void setWidth(int width) {
            this.width = width;
        }
        
    }
    
    public BDPFlowLayout(Context context, AttributeSet attrs){
        super(context, attrs);
        this.context = context;
        init();
    }  

    public BDPFlowLayout(Context context) {
        super(context);
        this.context = context;
        init();
    }  

    public BDPFlowLayout(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
        this.context = context;
        init();
    } 

    /**
     * 初始化横幅方向间隔和纵向间隔值 转成dp值
     * 
     */
    private void init(){
       int screenOritation = DisplayUtils.getScreenOrientation(context);
       // Five columns only when getScreenOrientation returns 1 and the screen width exceeds 800;
       // every other case uses four.
       if (screenOritation == 1) {
            int screenWidth = DisplayUtils.getScreenWidth(context);
            // 如果屏幕过宽
            if (screenWidth > 800) {
                maxNum = 5;
            } else {
                maxNum = 4;
            }
       } else {
           maxNum = 4;
       }

        // Converted once with DisplayUtils.dip2px at construction, for the density at that time.
        horizontalSpacing = DisplayUtils.dip2px(context,15f);
        verticalSpacing = DisplayUtils.dip2px(context, 10f);
        this.setFocusable(false);
        this.setFocusableInTouchMode(false);
    }
    
    @Override
    protected boolean checkLayoutParams(android.view.ViewGroup.LayoutParams p) {
        // Together with the generateLayoutParams overrides, this makes every child carry
        // FlowLayoutParams, which onMeasure and onLayout cast to without checking.
        return p instanceof FlowLayoutParams;
    }
    
    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        return super.drawChild(canvas, child, drawingTime);
    }

    public int getSelectIndex() {
        return selectIndex;
    }

    public boolean isUnSelect() {
        return selectIndex == SELECT_IDNEX_NONE;
    }
    
    /**
     * 布局map中的每个view  
     */
    @Override  
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();

        for(int i =0; i < count; i++){
            View child = getChildAt(i);
            FlowLayoutParams params= (FlowLayoutParams) child.getLayoutParams();
            // Uses the position and width stored by the last onMeasure and the child's measured
            // height; no layout math happens here.
            child.layout(params.left, params.top, params.left + params.width, params.top + child.getMeasuredHeight());
        }
    }  
    
    /**
     * 测量子view并记录每个子view的布局位置
     */
    @Override  
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
        
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        
        int flayoutWidth = getMeasuredWidth();

        int flayoutHeigt = 0;
        // Adding one spacing before dividing leaves no gap after the last column. Example with
        // width 1000, spacing 30 and 4 columns: the step is (1000+30)/4 = 257 and the child width
        // is 227. Lefts are 0, 257, 514 and 771, so the last child ends at 998.
        int childWidth = (flayoutWidth + horizontalSpacing) / maxNum;
        int childHeight = 0;
        int childCalWidth = childWidth - horizontalSpacing;
        int count = getChildCount();
        for(int i =0; i < count; i++){
            View child = getChildAt(i);
            if(child.getVisibility() != View.GONE){
                // Measured with the parent's specs only to get the child's height; the width used
                // for layout is the fixed cell width.
                measureChild(child, widthMeasureSpec, heightMeasureSpec);  
                FlowLayoutParams params= (FlowLayoutParams) child.getLayoutParams();
                // Slots follow the child index i, so a GONE child still reserves its cell. Tops
                // use each child's own height: with height 100 and spacing 20, index 5 in four
                // columns gets left 1×step and top 120.
                childHeight = child.getMeasuredHeight();
                // 每个view的布局位置参数，每行最多只能有maxNum个view
                params.setPosition((i % maxNum) * childWidth, 
                                    (i / maxNum) * (child.getMeasuredHeight() + verticalSpacing));
                params.setWidth(childCalWidth);
                // Also raises the child's minimum width so that its own drawing fills the cell.
                child.setMinimumWidth(childCalWidth);
            }
        }
        
        // Ceiling of count / maxNum, and count includes GONE children. For example, 9 children in
        // 4 columns give 3 rows.
        int rowNum = count % maxNum == 0 ? (count / maxNum) : (count / maxNum + 1);
        
        // Treats every row as having the height of the last visible child measured. With height
        // 100, spacing 20 and 3 rows: 300 + 40 = 340.
        flayoutHeigt = childHeight * rowNum + (rowNum - 1) * verticalSpacing;
        
        setMeasuredDimension(flayoutWidth, flayoutHeigt);  
    }

    public void setViewClickBg(View view) {
        // Cleared first, so if view is not a child, selectIndex stays -1 and every child is drawn
        // unselected. Every child is cast to TextView, so all children must be TextViews.
        selectIndex = SELECT_IDNEX_NONE;
        for (int i = 0; i < getChildCount(); i++) {
            View childView = getChildAt(i);
            if (childView != view) {
                childView.setBackgroundResource(ResourceUtils.getDrawableId(context,
                        "bdp_paycenter_amount_no_selected_bg"));
                ((TextView) childView).setTextColor(0xff333333);
            } else {
                selectIndex = i;
                childView.setBackgroundResource(ResourceUtils.getDrawableId(context,
                        "bdp_paycenter_amount_selected_bg"));
                ((TextView) childView).setTextColor(0xffffffff);
            }
        }
    }
    
    @Override
    protected FlowLayoutParams generateDefaultLayoutParams() {
        return new FlowLayoutParams(FlowLayoutParams.WRAP_CONTENT,
                FlowLayoutParams.WRAP_CONTENT);
    }
    //每个child创建一个layoutParams，存放当前child的位置
    @Override
    public FlowLayoutParams generateLayoutParams (AttributeSet attrs) {
        return new FlowLayoutParams(getContext(), attrs);
    }  

    @Override
    protected FlowLayoutParams generateLayoutParams(LayoutParams lp) {
        return new FlowLayoutParams(lp);
    } 

    public void setViewClickBg(int index) {
        // Same as the View overload but matched by position. An index outside 0 to childCount-1
        // selects nothing and leaves selectIndex at -1.
        selectIndex = SELECT_IDNEX_NONE;
        for (int i = 0; i < getChildCount(); i++) {
            View childView = getChildAt(i);
            if (i != index) {
                childView.setBackgroundResource(ResourceUtils.getDrawableId(context,
                        "bdp_paycenter_amount_no_selected_bg"));
                ((TextView) childView).setTextColor(0xff333333);
            } else {
                selectIndex = i;
                childView.setBackgroundResource(ResourceUtils.getDrawableId(context,
                        "bdp_paycenter_amount_selected_bg"));
                ((TextView) childView).setTextColor(0xffffffff);
            }
        }
    }
}
