/*
 * Shows a paged list of courses fetched from the server, with pull-to-refresh at the top and
 * load-more at the bottom. onCreate, the swipe refresh and the list's bottom listener all call
 * loadCourses. Its callback either replaces the shared mCourseList (page 1) or appends to it,
 * advances pageIndex, and sets the list's has-more state from the size of the returned page.
 * CourseListAdapter reads mCourseList directly: the first row uses a large header layout with a
 * status and a background image, and every other row uses a compact speaker layout. initData must
 * run before initViews because initViews hands mAdapter to the list view.
 */
package com.valderel.asthma.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.orhanobut.logger.Logger;
import com.squareup.picasso.Picasso;
import com.valderel.asthma.R;
import com.valderel.asthma.beans.CoursePageFromData;
import com.valderel.asthma.beans.CoursePageListData;
import com.valderel.asthma.api.ApiClient;
import com.valderel.asthma.util.CommonUtils;
import com.valderel.asthma.util.DialogFactory;
import com.valderel.asthma.view.MySwipeRefreshLayout;
import com.valderel.asthma.view.PullUpListView;
import com.valderel.asthma.view.BaseDialog;

import de.hdodenhof.circleimageview.CircleImageView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own click listener for the title back button and as the swipe-refresh listener.
 */
public class DoctorsCourseActivity extends BaseActivity implements
        View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    private RelativeLayout titleLayout;
    private TextView titleText;
    private TextView backButton;

    private MySwipeRefreshLayout refreshLayout;
    private PullUpListView listView;

    private CourseListAdapter mAdapter;
    /**
     * Shared with the adapter, which reads this field on every call; page 1 replaces the reference
     * with the server's list, and later pages append to it.
     */
    private List<CoursePageListData> mCourseList = new ArrayList<CoursePageListData>();

    private BaseDialog progressDialog;

    /**
     * Expected rows per page; a page that returns exactly this many rows is taken to mean that
     * more may follow.
     */
    private int pageSize = 10;
    /**
     * Next page to request, starting at 1; reset to 1 on create and on refresh, and incremented
     * only after a non-empty page arrives.
     */
    private int pageIndex = 1;
    /**
     * Header-row background URL from the latest successful response; while it is empty the header
     * keeps the layout's own image.
     */
    private String backgroundImg = "";


    /**
     * Requests one page and updates the list and its loading state in the callback. On
     * server-error, HTTP-error and network-failure outcomes, and on a successful response, the
     * callback stops the refresh spinner and the list's load state and dismisses the loading
     * dialog, so a later load can start. Example with pageSize 10: a page of 10 rows keeps
     * auto-load on and moves pageIndex from 1 to 2, while a page of 7 rows marks the end.
     */
    private void loadCourses(int pageSize, int page) {
        ApiClient.getInstance(DoctorsCourseActivity.this).fetchCoursePage(String.valueOf(pageSize), String.valueOf(page), new Callback<CoursePageFromData>() {
            @Override
            public void onResponse(Call<CoursePageFromData> call, Response<CoursePageFromData> response) {
                if (response.isSuccessful()) {
                    CoursePageFromData fromData = response.body();
                    // A zero error code in the body marks success; any other code shows the
                    // server's message instead.
                    int errorCode = CommonUtils.parseInt(fromData.errorCode);
                    if (errorCode == 0) {
                        backgroundImg = fromData.backgroudImg;
                        List<CoursePageListData> mCourseTemp = fromData.dataList;
                        int dataSize = mCourseTemp.size();

                        if (dataSize > 0) {
                            // Page 1 swaps in the new list and drops rows from earlier loads; the
                            // adapter sees this because it reads the field, not a copy.
                            if (page == 1) {
                                mCourseList = mCourseTemp;
                            } else {
                                mCourseList.addAll(mCourseTemp);
                            }
                            // Compares against the field rather than the parameter; a full page
                            // means the server may have more, and a short one ends paging.
                            if (dataSize == DoctorsCourseActivity.this.pageSize) {
                                listView.setAutoLoadOnBottom(true);
                                listView.setHasMore(true);
                                listView.setOnBottomStyle(true);
                            }
                            else{
                                listView.setHasMore(false);
                                listView.setOnBottomStyle(false);
                            }
                            mAdapter.notifyDataSetChanged();
                            // Advanced only after a non-empty page, so an empty or failed load
                            // requests the same page again next time.
                            pageIndex++;
                        }
                        else{
                            // An empty page leaves the current rows untouched and ends paging.
                            listView.setHasMore(false);
                            listView.setOnBottomStyle(false);
                        }

                    } else {
                        showToast(fromData.errorMsg);

                        // On a server error auto-load is switched off but has-more stays on, so
                        // the user can tap the bottom footer to retry the same page.
                        listView.setAutoLoadOnBottom(false);
                        listView.setHasMore(true);
                        listView.setOnBottomStyle(true);
                    }
                    refreshLayout.setRefreshing(false);
                    listView.finishLoad();
                    if( null != progressDialog && progressDialog.isShowing()) progressDialog.dismiss();
                } else {
                    // An unsuccessful HTTP response gets the same retry state as a server error,
                    // plus a generic network message.
                    listView.setAutoLoadOnBottom(false);
                    listView.setHasMore(true);
                    listView.setOnBottomStyle(true);
                    refreshLayout.setRefreshing(false);
                    listView.finishLoad();
                    if( null != progressDialog && progressDialog.isShowing()) progressDialog.dismiss();
                    showToastRes(R.string.network_error_text);
                }
            }

            @Override
            public void onFailure(Call<CoursePageFromData> call, Throwable t) {
                // A transport failure is handled like an HTTP error: it dismisses the dialog,
                // leaves a tap-to-retry footer and shows the network message.
                if( null != progressDialog && progressDialog.isShowing()) progressDialog.dismiss();
                listView.setAutoLoadOnBottom(false);
                listView.setHasMore(true);
                listView.setOnBottomStyle(true);
                listView.finishLoad();
                refreshLayout.setRefreshing(false);
                showToastRes(R.string.network_error_text);
            }
       });
    }

    /**
     * Creates the adapter that initViews attaches; the loading dialog opened here is closed by the
     * first load callback.
     */
    private void initData() {
        mAdapter = new CourseListAdapter(this);
        progressDialog = DialogFactory.showLoadingDialog(this);
    }

    private void initViews() {
        titleLayout = (RelativeLayout) findViewById(R.id.doctors_list_title);
        titleText = (TextView) titleLayout.findViewById(R.id.title_textView);
        titleText.setText("名医堂");
        backButton = (TextView) titleLayout.findViewById(R.id.title_back);
        backButton.setOnClickListener(this);

        listView = (PullUpListView) findViewById(R.id.doctors_listView);
        listView.setAdapter(mAdapter);
        listView.setOnBottomStyle(false);
        // Tapping the bottom footer requests the page held in pageIndex, which is the next unread
        // page or the one that just failed.
        listView.setOnBottomListener(new View.OnClickListener() {
            @Override
            public void onClick(View p1) {
                loadCourses(pageSize, pageIndex);
            }
        });
        refreshLayout = (MySwipeRefreshLayout) findViewById(R.id.doctors_refresh);
        refreshLayout.setColorSchemeResources(R.color.title_background,
                R.color.error_red_color);
        refreshLayout.setOnRefreshListener(this);
    }

    @Override
    public void onRefresh()
    {
        // Restarts from page 1, so the callback replaces the whole list rather than appending to
        // it.
        pageIndex = 1;
        loadCourses(pageSize, pageIndex);
    }

    @Override
    public void onClick(View v)
    {
        int viewId = v.getId();
        switch(viewId)
        {
            case R.id.title_back:
                finish();
                break;
        }
    }

    /**
     * Adapter over mCourseList with two row layouts chosen by position; the click listeners of its
     * rows open the live player or the replay screen.
     */
    class CourseListAdapter extends BaseAdapter {
        private Context context;
        private LayoutInflater inflater;

        public CourseListAdapter(Context context) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return mCourseList.size();
        }

        /**
         * Returns the position itself, boxed, not the row's data.
         */
        @Override
        public Object getItem(int p1) {
            return p1;
        }

        @Override
        public long getItemId(int p1) {
            return 0;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        /**
         * Only position 0 gets type 0 and the header layout; every other position gets -1, which
         * getView sends to the speaker layout.
         */
        @Override
        public int getItemViewType(int position) {
            int type = -1;
            if (position == 0) {
                type = 0;
            }
            return type;
        }

        /**
         * Inflates a new row or reuses one, looks up the row's child views again on every call,
         * and binds the entry at this position. The holder is read from the tag only when a
         * recycled view is passed in.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final int itemViewType = getItemViewType(position);
            CourseViewHolder holder1 = null;
            SpeakerViewHolder holder2 = null;

            String mSpeakerPic;
            String mSubject;
            String mBeginTime;
            String mEndTime;
            String mSpeaker;
            String mSpeakerInfo;
            String mInProcess;

            if (null == convertView) {
                // A new row stores its holder as the tag, so a later recycled row can be matched
                // back to that holder.
                if (itemViewType == 0) {
                    convertView = inflater.inflate(
                            R.layout.doctors_course_item_1, null);
                    holder1 = new CourseViewHolder();
                    convertView.setTag(holder1);
                } else {
                    convertView = inflater.inflate(
                            R.layout.doctors_course_item_2, null);
                    holder2 = new SpeakerViewHolder();
                    convertView.setTag(holder2);
                }
            } else {
                if (itemViewType == 0) {
                    holder1 = (CourseViewHolder) convertView.getTag();
                } else {
                    holder2 = (SpeakerViewHolder) convertView.getTag();
                }
            }

            // The fields are read once from the entry at this position; both layouts use them.
            mSpeakerPic = mCourseList.get(position).speakerPic;
            mSubject = mCourseList.get(position).subject;
            mBeginTime = mCourseList.get(position).beginTime;
            mEndTime = mCourseList.get(position).endTime;
            mSpeaker = mCourseList.get(position).speaker;
            mSpeakerInfo = mCourseList.get(position).speakerIntro;
            mInProcess = mCourseList.get(position).inProcess;
            if (itemViewType == 0) {
                holder1.subject = (TextView) convertView
                        .findViewById(R.id.doctors_course_subject_text);
                holder1.beginTime = (TextView) convertView
                        .findViewById(R.id.doctors_course_sub_time_text);
                holder1.speaker = (TextView) convertView
                        .findViewById(R.id.doctors_course_speaker_text);
                holder1.status = (TextView) convertView
                        .findViewById(R.id.doctors_course_sub_status);
                holder1.enterBtn = (ImageView) convertView
                        .findViewById(R.id.doctors_course_enter_btn);
                holder1.speakerInfo = (TextView) convertView
                .findViewById(R.id.doctors_course_speaker_info);
                holder1.backgroundView = (ImageView) convertView.findViewById(R.id.doctors_course_backgroundView);

                // Without a URL the layout's own background stays; with one, the mipmap
                // placeholder shows until the image loads.
                if(!TextUtils.isEmpty(backgroundImg)) {
                    Picasso.with(context).load(backgroundImg).placeholder(R.mipmap.doctors_course_background).into(holder1.backgroundView);
                }
                holder1.subject.setText(mSubject);
                // Drops the seconds from the server's time string by reformatting it from
                // yyyy-MM-dd HH:mm:ss to yyyy-MM-dd HH:mm.
                holder1.beginTime.setText("开课时间：" + CommonUtils.reformatDate("yyyy-MM-dd HH:mm:ss","yyyy-MM-dd HH:mm",mBeginTime));
                holder1.speaker.setText("讲师：" + mSpeaker);
                Logger.d("mSpeakerInfo ------ " + mSpeakerInfo);
                // An empty intro clears the text, as the layout has none.
                if (!TextUtils.isEmpty(mSpeakerInfo)) {
                    holder1.speakerInfo.setText(mSpeakerInfo);
                } else {
                    holder1.speakerInfo.setText("");
                }

                // 0 = not started, 1 = live, 2 = finished
                int mStatus = -1;
                // A missing or non-numeric status leaves -1, so no status text is set and the
                // enter button does nothing.
                try {
                    mStatus = Integer.parseInt(mInProcess);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                // All three known statuses set the same enter image; only the label differs.
                switch (mStatus) {
                    case 0:
                        holder1.status.setText(R.string.course_status_no_start);
                        holder1.enterBtn
                                .setImageResource(R.mipmap.doctors_course_enter_btn);
                        break;
                    case 1:
                        holder1.status.setText(R.string.course_status_living_status);
                        holder1.enterBtn
                                .setImageResource(R.mipmap.doctors_course_enter_btn);
                        break;
                    case 2:
                        holder1.enterBtn
                                .setImageResource(R.mipmap.doctors_course_enter_btn);
                        holder1.status.setText(R.string.course_status_finish_status);
                        break;
                }
                // Copied into a final local so that the click listener can read it.
                final int statusCopy = mStatus;
                holder1.enterBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View p1) {
                        Intent intent = null;
                        // Statuses 0 and 1 open the live player and status 2 opens the replay
                        // screen; any other value returns without starting anything.
                        switch (statusCopy) {
                            case 0:
                            case 1:
                                intent = new Intent(DoctorsCourseActivity.this,
                                        CoursePlayActivity.class);
                                break;
                            case 2:
                                intent = new Intent(DoctorsCourseActivity.this,
                                        CourseReplayActivity.class);
                                break;
                            default:
                                return;
                        }
                        // The list is read when the click happens, so the course id comes from
                        // whichever entry sits at this position at that time.
                        intent.putExtra(
                                "courseId",
                                mCourseList.get(position).courseId);
                        startActivity(intent);
                    }
                });
            } else {
                holder2.avatar = (CircleImageView) convertView
                        .findViewById(R.id.doctors_course_item_avatar);
                holder2.subTitle = (TextView) convertView
                        .findViewById(R.id.doctors_course_item_sub_title);
                holder2.speaker = (TextView) convertView
                        .findViewById(R.id.doctors_course_item_speaker);
                holder2.speakerInfo = (TextView) convertView
                        .findViewById(R.id.doctors_course_item_speakerInfo);
                holder2.enterBtn = (ImageView) convertView
                        .findViewById(R.id.doctors_course_item_enter_btn);
                // The fixed suffix is appended unchanged to the picture URL; an empty picture
                // skips loading, and the invalidate color shows while an image loads.
                if (!TextUtils.isEmpty(mSpeakerPic)) {
                    String mUrl = mSpeakerPic + "?imageView2/0/h/100/w/100/";
                    Picasso.with(context).load(mUrl)
                            .placeholder(R.color.invalidate_color)
                            .into(holder2.avatar);
                }
                holder2.subTitle.setText(mSubject);
                holder2.speaker.setText(mSpeaker);
                holder2.speakerInfo.setText(mSpeakerInfo);
                // Every non-header row gets the replay image and opens the replay screen, whatever
                // its status.
                holder2.enterBtn
                        .setImageResource(R.mipmap.doctors_course_replay_btn);
                holder2.enterBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View p1) {
                        Intent intentToReplay = new Intent(
                                DoctorsCourseActivity.this,
                                CourseReplayActivity.class);
                        intentToReplay.putExtra(
                                "courseId",
                                mCourseList.get(position).courseId);
                        startActivity(intentToReplay);
                    }
                });

            }
            return convertView;
        }

        private class CourseViewHolder {
            public TextView subject;
            public TextView beginTime;
            public TextView speaker;
            public ImageView enterBtn;
            public TextView status;
            public TextView speakerInfo;
            public ImageView backgroundView;
        }

        private class SpeakerViewHolder {
            public CircleImageView avatar;
            public TextView subTitle;
            public TextView speaker;
            public ImageView enterBtn;
            public TextView speakerInfo;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Page 1 is loaded only after the views exist, because the callback writes to listView and
        // refreshLayout.
        setContentView(R.layout.doctors_course_layout);
        initData();
        initViews();
        pageIndex = 1;
        loadCourses(pageSize, pageIndex);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }
}
