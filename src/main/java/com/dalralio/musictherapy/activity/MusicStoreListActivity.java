/*
 * Hosts one MusicStoreFragment in a ViewPager, and turns the screen into a song search when the
 * intent carries no category id. The category id and title come from intent extras: a blank title
 * gives a search title, and a blank id shows the search bar. Every edit of the search text, and
 * each tap on its button, forwards the text to the fragment as a search with an empty category.
 * EventBus events reach the activity between onCreate and onDestroy: an exit event ends the
 * process, and a current-play event is passed to the fragment so it can mark the playing row.
 */
package com.dalralio.musictherapy.activity;

import Bean.MusicVo_Entity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.dalralio.musictherapy.R;
import com.dalralio.musictherapy.adapter.ViewPagerFragmentAdapter;
import com.dalralio.musictherapy.utils.StringUtils;
import com.dalralio.musictherapy.widget.TopBarView;

import eventbus.Event;
import eventbus.MainEvent_CurPlay;
import eventbus.MainEvent_ExitApp;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

//乐库
public class MusicStoreListActivity extends BaseActivity {
    private TopBarView top_bar;

    private ViewPagerFragmentAdapter mViewPagerFragmentAdapter;
    private ViewPager computer_viewpager;
    private List<Fragment> fragments = new ArrayList<Fragment>();

    private RelativeLayout relativeLayout_container;
    private EditText edittext_search;
    private ImageView iv_top_left;
    private TextView textview_all;

    private String classifyId = "";
    private String classifyTitle = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister call in onDestroy.
        EventBus.getDefault().register(this); // 注册
        setContentView(R.layout.musicstore_list_activity);
        // Either extra may be absent; a blank id below turns on search mode.
        classifyId = getIntent().getStringExtra("classifyId");
        classifyTitle = getIntent().getStringExtra("classifyTitle");

        initView();
    }

    private void initView() {
        relativeLayout_container = (RelativeLayout) findViewById(R.id.relativeLayout_container);
        edittext_search = (EditText) findViewById(R.id.edittext_search);
        textview_all = (TextView) findViewById(R.id.textview_all);
        top_bar = (TopBarView) findViewById(R.id.top_view);

        if (StringUtils.isBlank(classifyTitle)) {
            top_bar.setTitle("搜索歌曲");
        } else {
            top_bar.setTitle(StringUtils.getStringValueEx(classifyTitle));
        }

        // Only when there is no category are the search watcher and the all/search button
        // attached.
        if (StringUtils.isBlank(classifyId)) {
            relativeLayout_container.setVisibility(View.VISIBLE);
            edittext_search.addTextChangedListener(watcher);
            textview_all.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((MusicStoreFragment)fragments.get(0)).searchMusicList("", edittext_search.getText().toString());
                }
            });
        }

        iv_top_left = top_bar.getIv_left();
        iv_top_left.setImageResource(R.drawable.back);
        iv_top_left.setVisibility(View.VISIBLE);
        iv_top_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MusicStoreListActivity.this.finish();
            }
        });

        //ViewPager
        Fragment fragment = MusicStoreFragment.newInstance(classifyId);
        fragments.add(fragment);
        computer_viewpager = (ViewPager) findViewById(R.id.computer_viewpager);
        mViewPagerFragmentAdapter = new ViewPagerFragmentAdapter(getSupportFragmentManager(), fragments);
        computer_viewpager.setAdapter(mViewPagerFragmentAdapter);
    }

    private TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The button label follows the text: 全部 while blank, 搜索 otherwise. Every edit then
            // sends a search; RequestMusicList drops overlapping requests, and onFinished resends
            // the latest text.
            if (StringUtils.isBlank(edittext_search.getText().toString())) {
                textview_all.setText("全部");
            } else {
                textview_all.setText("搜索");
            }
            ((MusicStoreFragment)fragments.get(0)).searchMusicList("", edittext_search.getText().toString());
        }
    };

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int index) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
    };

    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy stops events from reaching a destroyed activity.
        EventBus.getDefault().unregister(this);//解除注册
        super.onDestroy();
    }

    //处理退出应用与当前播放事件
    @Subscribe
    public void onEventMainThread(Event event) {
        System.out.println("onEventMainThread() ..........");
        if (event == null) {
            return;
        }
        // An exit event finishes this screen, then ends the whole process with System.exit(0).
        if (event instanceof MainEvent_ExitApp) {
            finish();
            System.exit(0);
        } else if (event instanceof MainEvent_CurPlay) {
            if (fragments == null) {
                return;
            }
            // Forwards only when the first page is the music list; the id and state then relabel
            // its rows.
            if (!(fragments.get(0) instanceof MusicStoreFragment)) {
                return;
            }
            MainEvent_CurPlay mainEvent_CurPlay = ((MainEvent_CurPlay) event);
            MusicVo_Entity musicVo_entity = mainEvent_CurPlay.getMusicVo_entity();
            // An event without a track is ignored, so the current marks stay as they are.
            if(musicVo_entity == null){
                return;
            }
            ((MusicStoreFragment)fragments.get(0)).updateCurPlayMusic(musicVo_entity.getMusicId(), mainEvent_CurPlay.getPlayState());
        }
    }
}
