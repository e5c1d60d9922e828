/*
 * Music-library tab of the home screen: a three-page ViewPager (MusicStoreFragment,
 * MusicCategoryFragment, MusicFavoritesFragment) under a header row whose tabs stay in step with
 * the pages. Tapping a header sets the pager's page, and each page change recolours the headers
 * and shows only the selected underline. The page fragments are built once per fragment instance
 * and handed to the adapter through the child fragment manager. updateCurPlayMusic forwards the
 * now-playing song id and list name to the first and third pages.
 */
package com.dalralio.musictherapy.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.dalralio.musictherapy.ActivityJumpManager;
import com.dalralio.musictherapy.R;
import com.dalralio.musictherapy.adapter.ViewPagerFragmentAdapter;

import java.util.ArrayList;
import java.util.List;

public class IndexMusicStoreFragment extends Fragment {

    public static String TAG = "IndexMusicStoreFragment";
    private TextView textview_all;
    private TextView textview_search;


    private ViewPager viewPager;
    /**
     * Index i in view_tables, tables and lines is tab i and matches page i in fragments; all three
     * arrays have length 3.
     */
    private RelativeLayout[] view_tables = new RelativeLayout[3];
    private TextView[] tables = new TextView[3];
    private View[] lines = new View[3];
    private ViewPagerFragmentAdapter mAdapter;
    /**
     * Lives with the fragment instance, not the view, so it survives view recreation; initView
     * fills it only when it is empty.
     */
    private List<Fragment> fragments = new ArrayList<>();


    public static IndexMusicStoreFragment newInstance() {
        IndexMusicStoreFragment fragment = new IndexMusicStoreFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.index_musicstore_fragment, null);
        initView(view);
        return view;
    }

    /**
     * Must be called after onCreateView has filled fragments, since get(0) and get(2) throw on an
     * empty list. The category page at index 1 is not notified.
     */
    public void updateCurPlayMusic(String playMusicId, String playListName) {
        // 更新推荐音乐列表的播放标志
        if (fragments.get(0) instanceof MusicStoreFragment) {
            ((MusicStoreFragment) fragments.get(0)).updateCurPlayMusic(playMusicId, playListName);
        }
        // 我的喜欢
        if (fragments.get(2) instanceof MusicFavoritesFragment) {
            ((MusicFavoritesFragment) fragments.get(2)).updateCurPlayMusic(playMusicId, playListName);
        }
    }

    public void myOnStart() {
    }


    //搜索监听
    private View.OnClickListener searchOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The search field and the all button both open the list screen with two empty
            // strings.
            ActivityJumpManager.toMuiscStoreListActivity(IndexMusicStoreFragment.this.getActivity(), "", "");
        }
    };

    //标签监听
    private View.OnClickListener tableOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Finds the tapped header by view id; its array index is the page to show, and
            // onPageSelected then restyles the headers.
            for (int i = 0; i < view_tables.length; i++) {
                if (v.getId() == view_tables[i].getId()) {
                    viewPager.setCurrentItem(i);
                    break;
                }
            }
        }
    };

    private void initView(View view) {
        textview_search = (TextView) view.findViewById(R.id.textview_search);
        textview_all = (TextView) view.findViewById(R.id.textview_all);

        tables[0] = (TextView) view.findViewById(R.id.table_1);
        tables[1] = (TextView) view.findViewById(R.id.table_2);
        tables[2] = (TextView) view.findViewById(R.id.table_3);
        lines[0] = view.findViewById(R.id.table_line_1);
        lines[1] = view.findViewById(R.id.table_line_2);
        lines[2] = view.findViewById(R.id.table_line_3);
        view_tables[0] = (RelativeLayout) view.findViewById(R.id.view_table_1);
        view_tables[1] = (RelativeLayout) view.findViewById(R.id.view_table_2);
        view_tables[2] = (RelativeLayout) view.findViewById(R.id.view_table_3);

        // 标签点击监听
        view_tables[0].setOnClickListener(tableOnClickListener);
        view_tables[1].setOnClickListener(tableOnClickListener);
        view_tables[2].setOnClickListener(tableOnClickListener);

        init_choose();

        // 先创建对应的fragment (once: a view made again keeps the pages the child manager holds)
        if (fragments.isEmpty()) {
            fragments.add(MusicStoreFragment.newInstance("4179811861"));
            // 音乐分类
            fragments.add(MusicCategoryFragment.newInstance());
            // 我的音乐
            fragments.add(MusicFavoritesFragment.newInstance());
        }
        //-----choosepage-----
        viewPager = (ViewPager) view.findViewById(R.id.computer_viewpager);
        // The child fragment manager is used because the pages are nested inside this fragment.
        mAdapter = new ViewPagerFragmentAdapter(getChildFragmentManager(), fragments);
        viewPager.setAdapter(mAdapter);
        viewPager.setOnPageChangeListener(pageChangeListener);
        // 点击搜索按钮跳转到新的的activity
        textview_search.setOnClickListener(searchOnClickListener);
        textview_all.setOnClickListener(searchOnClickListener);
    }

    /**
     * Only the first underline starts out visible. Text and line colours are not set here; they
     * change only once onPageSelected fires.
     */
    private void init_choose() {
        tables[0].setText("推荐音乐");
        tables[1].setText("音乐分类");
        tables[2].setText("我的音乐");
        lines[0].setVisibility(View.VISIBLE);
        lines[1].setVisibility(View.INVISIBLE);
        lines[2].setVisibility(View.INVISIBLE);
    }

    // viewPager监听
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        // The selected tab gets the app's main colour on its text and underline; the others get
        // law_black with the underline hidden. Positions outside 0 to 2 are ignored.
        @Override
        public void onPageSelected(int selPostion) {
            // 数组下标在0-2之间
            if (selPostion >= 0 && selPostion < tables.length) {
                //循环判断--等于哪个发生变化哪个就变颜色
                for (int i = 0; i < tables.length; i++) {
                    //两两判断选中位置的视图
                    if (i == selPostion) {
                        lines[i].setVisibility(View.VISIBLE);
                        tables[i].setTextColor(getResources().getColor(R.color.app_maincolor));
                        lines[i].setBackgroundColor(getResources().getColor(R.color.app_maincolor));
                    } else {
                        //两两判断未选中位置的视图
                        lines[i].setVisibility(View.INVISIBLE);
                        tables[i].setTextColor(getResources().getColor(R.color.law_black));
                        lines[i].setBackgroundColor(getResources().getColor(R.color.law_black));
                    }
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

}
