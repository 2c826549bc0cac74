/*
 * Shows the pages of one notebook as zoomable images in a swipeable pager and lets the user add,
 * delete and draw on pages. onCreate builds the views and action handlers, and onResume fills the
 * pages. onResume reloads the saved book list, picks the book whose creation time matches the
 * intent extra, and decodes one bitmap per page path into dataArray. dataArray and the book's
 * inner page path list are kept index-aligned, and every page change is written back through
 * CommonUtils.saveBookList. Adding a page goes through the scanner and then ShowCurPageActivity
 * before onActivityResult inserts it. Drawing opens TuyaActivity on the current page's path and
 * reloads that bitmap on return.
 */
package com.ixnelio.notebook;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixnelio.notebook.scan.CaptureActivity;
import com.ixnelio.notebook.ui.base.BaseActivity;
import com.ixnelio.notebook.util.Book;
import com.ixnelio.notebook.util.CommonUtils;
import com.ixnelio.notebook.util.Constants;
import com.ixnelio.notebook.util.LogUtil;
import com.ixnelio.notebook.util.QuicklyGoodsBimp;
import com.ixnelio.notebook.widget.HackyViewPager;
import com.ixnelio.notebook.widget.PhotoView;
import com.ixnelio.notebook.widget.PhotoViewAttacher;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ReadBookActivity extends BaseActivity {

    /**
     * Decoded page bitmaps, one per entry of the book's inner page list and in the same order; an
     * entry is null when its file could not be decoded. The pager adapter reads its count and
     * images from here.
     */
    private List<Bitmap> dataArray = new ArrayList<Bitmap>();
    public ArrayList<String> picArray = new ArrayList<String>();
    private ImageView[] imageViews;
    private LinearLayout viewGroup;
    private int screenHeight;
    private int screenWidth;
    private SamplePagerAdapter mAdapter; //图片逻辑管理
    private Button mButton;
    private RelativeLayout mWholeView;
    private ViewPager mViewPager;
    private TextView mTxt;
    private Bitmap currentUrl;
    private long enterId;
    private int type;
    private int waitNum = 0;
    private ImageView imageView;
    private HashMap<String, String> decordMap = new HashMap<String, String>();
    /**
     * PhotoViews the adapter currently holds: added in instantiateItem, removed in destroyItem,
     * and each given setDefault when the pager settles on a new page.
     */
    private List<PhotoView> mPhotoViewList = new ArrayList<PhotoView>();
    /**
     * Pager position last settled on, compared in onPageScrollStateChanged so the views are reset
     * only when the page really changes.
     */
    private int passedPageId = 0;
    private ArrayList<String> picSortArray = new ArrayList<String>();
    private TextView tvBack;
    private TextView tvPageNum;
    private TextView tvAdd;
    private TextView tvDel;
    private TextView tvDraw;
    /**
     * Position of the selected page, updated by NavigationPageChangeListener; the delete action
     * removes this entry from both page lists.
     */
    private int index = 0;
    /**
     * All books as read from storage in onResume; the opened book is removed and re-added to it
     * before each save.
     */
    ArrayList<Book> mBookList;
    private Book openedBook;
    /**
     * Creation time of the book to show, from the create_time extra; 0 means none was given.
     */
    private long bookId = 0;
    /**
     * Page to jump to on the first resume, from the to_num extra; -1 means no jump.
     */
    private int toPageNum = -1;

    /**
     * Pager position taken before the scanner or drawing screen starts, used when the result
     * returns to choose which page to reload and where to move.
     */
    private int outIndex;

    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult.
     */
    public static final int TO_SHOW_CUR_PAGE = 196;
    public static final int TO_DRAW = 197;
    public static final int TO_SCAN_INNER_PAGE = 198;

    /**
     * Wires the top-bar actions, reads the intent extras and builds the pager, a bottom button, a
     * hidden text view and an indicator row inside main_view. The adapter is set last; the pages
     * themselves are loaded in onResume.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.read_book_layout);

        tvBack = (TextView) findViewById(R.id.back);
        tvPageNum = (TextView) findViewById(R.id.page_num);
        tvAdd = (TextView) findViewById(R.id.add);
        tvDel = (TextView) findViewById(R.id.del);
        tvDraw = (TextView) findViewById(R.id.draw);

        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReadBookActivity.this.finish();
            }
        });

        tvAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is stored here; the result arrives later, and the new page is shown
                // at outIndex + 1.
                Intent mIntent = new Intent(ReadBookActivity.this, CaptureActivity.class);
                startActivityForResult(mIntent, TO_SCAN_INNER_PAGE);
                outIndex = mViewPager.getCurrentItem();
            }
        });

        tvDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a book with pages can lose one; the dialog cannot be cancelled by touching
                // outside it, so the user must answer yes or no.
                if (!openedBook.getInnerPager().isEmpty()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(ReadBookActivity.this);
                    builder.setMessage("确认删除当前页?").setCancelable(false).setPositiveButton("是", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            // The book is taken out and added back at the end so the saved list
                            // holds the changed object. The path and the bitmap at index are both
                            // removed, keeping the lists aligned; example: pages A, B, C with
                            // index 1 leaves A, C in both.
                            mBookList.remove(openedBook);
                            openedBook.getInnerPager().remove(index);
                            // The count follows the path list, as in the add branch.
                            openedBook.setPagerNum(openedBook.getPagerNum() - 1);
                            mBookList.add(openedBook);
                            dataArray.remove(index);
                            // Because getItemPosition returns POSITION_NONE, this rebuilds every
                            // page view, so the removed bitmap disappears.
                            mAdapter.notifyDataSetChanged();
                            CommonUtils.saveBookList(mBookList, ReadBookActivity.this);
                        }
                    })
                            .setNegativeButton("否", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(final DialogInterface dialog, final int id) {
                                    dialog.cancel();
                                }
                            });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
            }
        });

        tvDraw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Drawing needs at least one page; the current pager position picks the file path
                // handed to TuyaActivity, and the same path is decoded again when TO_DRAW returns.
                if (openedBook.getPagerNum() != 0) {
                    outIndex = mViewPager.getCurrentItem();
                    Intent mIntent = new Intent(ReadBookActivity.this, TuyaActivity.class);
                    mIntent.putExtra("path", openedBook.getInnerPager().get(outIndex));
                    startActivityForResult(mIntent, TO_DRAW);
                }
            }
        });

        // Screen size in pixels, also copied into the shared Constants fields below.
        WindowManager wm = getWindowManager();
        screenHeight = wm.getDefaultDisplay().getHeight();
        screenWidth = wm.getDefaultDisplay().getWidth();

        bookId = getIntent().getLongExtra("create_time", 0);
        toPageNum = getIntent().getIntExtra("to_num", -1);

        // Without a book id the activity shows a message and finishes.
        if (bookId == 0) {
            Toast.makeText(this, "书本不存在", Toast.LENGTH_SHORT).show();
            this.finish();
        }

        Constants.displayHeight = screenHeight;
        Constants.displayWidth = screenWidth;

        type = getIntent().getIntExtra("type", -1);
        enterId = getIntent().getLongExtra("id", -1);

        waitNum = dataArray.size();

        passedPageId = index;

        // Created in code and added first to main_view, so the views added after it are drawn over
        // it.
        mViewPager = new HackyViewPager(this);

        mWholeView = (RelativeLayout) findViewById(R.id.main_view);
        mWholeView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        mWholeView.addView(mViewPager);

        mButton = new Button(this);
        mButton.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, CommonUtils.dip(this, 48)));
        mButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_orange));
        mButton.setTextColor(getResources().getColor(R.color.button_text_red));
        // This is the button's own params object, so the rules set on it further down take effect
        // without another setLayoutParams call.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mButton.getLayoutParams();
        mButton.setTextSize(16);

        mTxt = new TextView(this);
        mTxt.setVisibility(View.GONE);
        mTxt.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, CommonUtils.dip(this, 48)));
        mTxt.setBackgroundColor(Color.parseColor("#00000000"));
        mTxt.setTextColor(getResources().getColor(R.color.button_text_red));
        RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) mTxt.getLayoutParams();
        params1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params1.setMargins(20, 20, 20, 20);
        mButton.setTextSize(16);

        mWholeView.addView(mTxt);

        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.setMargins(20, 20, 20, 20);
        // Confirming returns RESULT_OK with no data.
        mButton.setText("确认选择");
        mButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setResult(RESULT_OK);
                ReadBookActivity.this.finish();
            }
        });
        // Swaps colours while pressed; returning false lets the click listener still receive the
        // tap.
        mButton.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        mButton.setTextColor(getResources().getColor(R.color.button_text_white));
                        mButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_bgorange_press));
                    }
                    break;
                    case MotionEvent.ACTION_UP: {
                        mButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_orange));
                        mButton.setTextColor(getResources().getColor(R.color.button_text_red));
                    }
                    break;
                }

                return false;
            }
        });

        // Row for page indicator dots, centred at the bottom with a bottom margin of 48dp plus 40
        // pixels so it sits above the button area.
        viewGroup = new LinearLayout(this);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.setMargins(20, 20, 20, CommonUtils.dip(this, 48) + 40);
        viewGroup.setLayoutParams(layoutParams);
        viewGroup.setBackgroundColor(0x00000000);
        mWholeView.addView(viewGroup);

        mViewPager.setBackgroundColor(0xFF3b3b3b); // 设置viewpager的背景色为深灰色。

        // The pager keeps one listener, so this one hands the selection on to the navigation one.
        final NavigationPageChangeListener navigation = new NavigationPageChangeListener();
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageSelected(int arg0) {
                navigation.onPageSelected(arg0);
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
                // When a swipe begins settling on a different page, setDefault is called on every
                // live PhotoView and the new position is recorded.
                if ((arg0 == ViewPager.SCROLL_STATE_SETTLING) && (passedPageId != mViewPager.getCurrentItem())) {
                    for (int i = 0; i < mPhotoViewList.size(); i++)
                        mPhotoViewList.get(i).setDefault();
                    passedPageId = mViewPager.getCurrentItem();
                }
            }
        });

        // One 20 by 20 dot per page, with the first marked selected; with zero or one page no dots
        // are made.
        if ((dataArray != null) && (dataArray.size() > 1)) {
            imageViews = new ImageView[dataArray.size()];

            // 为每一页创建一个宽高均为20 的指示点
            for (int i = 0; i < dataArray.size(); i++) {
                imageView = new ImageView(getBaseContext());

                LinearLayout.LayoutParams layoutPara = new LinearLayout.LayoutParams(20, 20);
                layoutPara.setMargins(5, 0, 5, 0);//4个参数按顺序分别是左上右下
                imageView.setLayoutParams(layoutPara);

                imageViews[i] = imageView;
                if (i == 0) {
                    // 默认选中第一张图片
                    imageViews[i].setBackgroundResource(R.drawable.circle_bg_press);
                } else {
                    imageViews[i].setBackgroundResource(R.drawable.circle_bg_nor);
                }
            }
        }
        // The adapter reads dataArray directly, so later changes to it appear after
        // notifyDataSetChanged.
        mAdapter = new SamplePagerAdapter();
        mViewPager.setAdapter(mAdapter);
    }

    /**
     * Returns the last position in picArray whose string equals targetBigUrl, or -1 if none does.
     * The loop does not stop at the first match; example: picArray a, b, a with target a gives 2.
     */
    private int findTargetIndex(String targetBigUrl) {
        int result = -1;
        LogUtil.d("ViewPager", "currentUrl = " + currentUrl);
        for (int i = 0; i < picArray.size(); i++) {
            LogUtil.d("findTargetIndex ", picArray.get(i));
            if (targetBigUrl.equals(picArray.get(i))) {
                result = i;
            }
        }
        LogUtil.d("ViewPager", "result index = " + result);

        return result;
    }

    /**
     * Serves one PhotoView for each bitmap in dataArray.
     */
    class SamplePagerAdapter extends PagerAdapter { // 图片资源映射

        @Override
        public int getCount() {
            return dataArray.size();
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            // Updates the page counter as a side effect, using the pager's current item and not
            // the position being built; example: current item 0 of 3 pages shows 1/3.
            tvPageNum.setText(mViewPager.getCurrentItem() + 1 + "/" + getCount());
            PhotoView photoView = new PhotoView(ReadBookActivity.this);
            photoView.setImageBitmap(dataArray.get(position));
            container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            // Kept so onPageScrollStateChanged can reset it; the tap listeners below do nothing.
            mPhotoViewList.add(photoView);
            photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {

                @Override
                public void onPhotoTap(View view, float x, float y, float xp, float yp) {
                }

                @Override
                public void onGlobalLayout() {
                }
            });
            photoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
                @Override
                public void onViewTap(View view, float x, float y) {
                }
            });
            return photoView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view from both the pager and the reset list, so mPhotoViewList holds
            // only attached views.
            container.removeView((View) object);
            mPhotoViewList.remove(object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * POSITION_NONE makes each notifyDataSetChanged destroy and rebuild the current page
         * views, which is how inserted, deleted and redrawn bitmaps show at their new positions.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

    }

    /**
     * Reloads the book list from storage on every resume and selects the book whose creation time
     * equals bookId; if several match, the last one wins.
     */
    @Override
    protected void onResume() {
        super.onResume();

        mBookList = CommonUtils.readBookList(this);
        for (Book book : mBookList) {
            if (book.getCreateTime() == bookId) {
                openedBook = book;
            }
        }

        // Bitmaps are loaded only once. When returning from another screen the existing list is
        // kept, and onActivityResult updates it instead. A page whose file fails to load is shown
        // empty, so that dataArray stays aligned with the paths.
        if (dataArray.isEmpty()) {
            for (String path : openedBook.getInnerPager()) {
                try {
                    WeakReference<Bitmap> wrf = new WeakReference<>(QuicklyGoodsBimp.revitionImageSize(path));
                    dataArray.add(wrf.get());
                } catch (IOException e) {
                    e.printStackTrace();
                    dataArray.add(null);
                }
            }
        }

        if (!dataArray.isEmpty()) {
            // index is 0 until a page is selected, so a fresh screen shows 1/n.
            tvPageNum.setText((index + 1) + "/" + dataArray.size());
        }

        // -1 means no start page was requested. The jump is made once, without animation, so a
        // resume after another screen keeps the page that was shown.
        if (toPageNum != -1) {
            mViewPager.setCurrentItem(toPageNum, false);
            toPageNum = -1;
        }
        mAdapter.notifyDataSetChanged(); // 刷新图片显示
    }

    /**
     * Keeps index and the page counter in step with the selected page; example: selecting position
     * 2 of 5 pages sets index to 2 and shows 3/5.
     */
    private class NavigationPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int arg0) {

            index = arg0;
            tvPageNum.setText((index + 1) + "/" + dataArray.size());

        }
    }

    /**
     * Handles the three request codes: a confirmed new page is inserted, a drawn page is reloaded,
     * and a scan result either opens the confirm screen or shows a message.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case TO_SHOW_CUR_PAGE:
                if (resultCode == RESULT_OK) {
                    // 新页插入到当前页之后，图片与路径保持同一位置
                    int insertAt = openedBook.getInnerPager().isEmpty() ? 0 : mViewPager.getCurrentItem() + 1;
                    try {
                        WeakReference<Bitmap> wtf = new WeakReference<>(QuicklyGoodsBimp.revitionImageSize(Constants.currentPagePath));
                        // Math.min clamps the bitmap index so an insert point past the end
                        // appends; example: 3 pages with current item 2 gives insertAt 3, equal to
                        // the size, so the bitmap is appended.
                        dataArray.add(Math.min(insertAt, dataArray.size()), wtf.get());
                    } catch (IOException e) {
                        e.printStackTrace();
                        // An unreadable page is shown empty, which keeps both lists aligned.
                        dataArray.add(Math.min(insertAt, dataArray.size()), null);
                    }
                    // The path goes to the same position as the bitmap; the count is raised and
                    // the book is saved with the same remove-and-add step as delete.
                    openedBook.getInnerPager().add(insertAt, new String(Constants.currentPagePath));
                    openedBook.setPagerNum(openedBook.getPagerNum() + 1);
                    mBookList.remove(openedBook);
                    mBookList.add(openedBook);
                    CommonUtils.saveBookList(mBookList, this);
                    mAdapter.notifyDataSetChanged();
                    // Moves without animation to the position after the page shown when the scan
                    // began.
                    mViewPager.setCurrentItem(outIndex + 1, false);
                } else if (resultCode == RESULT_CANCELED) {
                    Intent mIntent = new Intent(ReadBookActivity.this, CaptureActivity.class);
                    startActivityForResult(mIntent, TO_SCAN_INNER_PAGE);
                }
                break;

            case TO_DRAW:
                if (resultCode == RESULT_OK) {
                    try {
                        // The page's file is decoded again before anything is removed, so on an
                        // IOException the old bitmap stays at outIndex.
                        WeakReference<Bitmap> outbitmap = new WeakReference<>(QuicklyGoodsBimp.revitionImageSize(openedBook.getInnerPager().get(outIndex)));
                        dataArray.remove(outIndex);
                        dataArray.add(outIndex, outbitmap.get());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // Runs for any result code, so the pager is rebuilt and returned to the drawn page
                // even when drawing was cancelled.
                mAdapter.notifyDataSetChanged();
                mViewPager.setCurrentItem(outIndex, false);
                break;

            case TO_SCAN_INNER_PAGE:
                if (resultCode == RESULT_OK) {
                    // The confirm screen opens only when the scanned text contains the marker
                    // substring; any other code just shows a message.
                    String bar = data.getStringExtra("RESULT");
                    if (bar.contains("notebook-pages.example")) {
                        Intent mIntent = new Intent(ReadBookActivity.this, ShowCurPageActivity.class);
                        startActivityForResult(mIntent, TO_SHOW_CUR_PAGE);
                    } else {
                        Toast.makeText(this, "请使用示例笔记本", Toast.LENGTH_SHORT).show();
                    }
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void finish() {
        // Recycles every non-null page bitmap before finishing; System.gc is called once per
        // entry, including null ones.
        for (Bitmap b : dataArray) {
            if (b != null && !b.isRecycled()) {
                b.recycle();
            }
            System.gc();
        }
        super.finish();
    }
}
