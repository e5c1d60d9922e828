/*
 * Binds a list of DownloadFileInfo entries to rows of R.layout.downing_item, showing each file's
 * name and a status area chosen by its download status. Rows are recycled through a ViewHolder
 * stored as the view tag, so every bind sets the visibility of both status areas again. Cancel and
 * retry taps go to the DownLoadItemCallback with the row position and the entry's key. The adapter
 * never changes the list itself, so any change shows only after the owner calls
 * notifyDataSetChanged.
 */
package com.dalralio.musictherapy.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalralio.musictherapy.R;
import com.dalralio.musictherapy.callback.DownLoadItemCallback;
import com.dalralio.musictherapy.model.DownloadFileInfo;

import java.util.List;

public class DowningListAdapter extends BaseAdapter {
    private Context context;
    private List<DownloadFileInfo> list;
    /**
     * May be null; then getView attaches no listeners to the cancel and retry buttons.
     */
    private DownLoadItemCallback callback;

    public DowningListAdapter(Context context, List<DownloadFileInfo> list, DownLoadItemCallback callback) {
        this.context = context;
        this.list = list;
        this.callback = callback;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids are not stable when entries are added or removed.
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        ViewHolder mViewHolder = null;
        // A null convertView means no row is free for reuse, so one is inflated and its child
        // views are cached in a ViewHolder; later binds of that row then skip findViewById.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.downing_item, null);
            mViewHolder = new ViewHolder();
            mViewHolder.musicname = (TextView) convertView.findViewById(R.id.musicname);
            mViewHolder.tv_download = (TextView) convertView.findViewById(R.id.tv_download);
            mViewHolder.view_load_again = (TextView) convertView.findViewById(R.id.view_load_again);
            mViewHolder.view_cancle = (TextView) convertView.findViewById(R.id.view_cancle);
            mViewHolder.downfail_layout = (LinearLayout) convertView.findViewById(R.id.downfail_layout);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }
        DownloadFileInfo info = list.get(position);
        mViewHolder.musicname.setText(info.getFileName());
        // Downloading shows the percentage, so a rate of 42 becomes "42%". Waiting shows fixed
        // text. Failure hides the text and shows the layout that holds the retry and cancel
        // buttons.
        if (info.getDownload_status() == DownloadFileInfo.download_ing) {
            mViewHolder.downfail_layout.setVisibility(View.GONE);
            mViewHolder.tv_download.setVisibility(View.VISIBLE);
            mViewHolder.tv_download.setText(info.getDownloadRate() + "%");
        } else if (info.getDownload_status() == DownloadFileInfo.wait_download) {
            mViewHolder.downfail_layout.setVisibility(View.GONE);
            mViewHolder.tv_download.setVisibility(View.VISIBLE);
            mViewHolder.tv_download.setText("等待下载");
        } else if (info.getDownload_status() == DownloadFileInfo.download_fail) {
            mViewHolder.tv_download.setText("");
            mViewHolder.tv_download.setVisibility(View.GONE);
            mViewHolder.downfail_layout.setVisibility(View.VISIBLE);
        }

        if (callback != null) {
            mViewHolder.view_cancle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The key is read from the list at click time, so it belongs to whatever entry
                    // sits at this position when the user taps.
                    callback.cancleDownLoad(position, list.get(position).getmKey());
                }
            });
            mViewHolder.view_load_again.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    callback.downLoadAgain(position, list.get(position).getmKey());
                }
            });
        }
        return convertView;
    }

    static class ViewHolder {
        TextView musicname;
        TextView tv_download;
        TextView view_load_again;
        TextView view_cancle;
        LinearLayout downfail_layout;
    }

}
