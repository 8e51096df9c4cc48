package com.valderel.asthma.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.valderel.asthma.R;
import com.valderel.asthma.beans.CircleMsgItems;
import com.valderel.asthma.beans.GetCircleMsgFromData;
import com.valderel.asthma.api.ApiClient;
import com.valderel.asthma.util.CommonUtils;
import com.valderel.asthma.util.SharedHolder;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists circle comment messages. Tapping a row opens CircleDetailActivity with that message's
 * consultId.
 */
public class CircleMessageActivity extends BaseActivity implements View.OnClickListener{
    private RelativeLayout titleBar;
    private TextView titleText;
    private TextView backButton;
    private TextView emptyView;
    private ListView messageList;

    private MessageAdapter messageAdapter;

    private int unreadCount = 0;
    private int currentPage = 0;

    private List<CircleMsgItems> messageItems = new ArrayList<CircleMsgItems>();

    private int countMessages(List<CircleMsgItems> messages) {
        int unReadSize = messages.size();
        return 0;
    }

    private void initViews() {
        SharedHolder.getSharedInstance().addActivity(this);
        messageAdapter = new MessageAdapter(this);

        titleBar = (RelativeLayout) findViewById(R.id.circle_message_title);
        titleText = (TextView) titleBar.findViewById(R.id.title_textView);
        titleText.setText("消息列表");

        backButton = (TextView) titleBar.findViewById(R.id.title_back);
        backButton.setOnClickListener(this);

        emptyView = (TextView) findViewById(R.id.circle_no_message_view);

        messageList = (ListView) findViewById(R.id.circle_message_listView);
        messageList.setAdapter(messageAdapter);
        messageList.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(CircleMessageActivity.this, CircleDetailActivity.class);
                // Position indexes messageItems directly because the list has no header rows.
                intent.putExtra(CircleDetailActivity.consultIdExtra,messageItems.get(position).consultId);
                startActivity(intent);
            }
        });
    }

    /**
     * The list is replaced only when errorCode parses to 0 and unreadedCommentItems is non-null.
     * Otherwise the previous items stay shown. The loading indicator is dismissed in both
     * callbacks.
     */
    private void loadMessages() {
        ApiClient.getInstance(this).fetchCircleMsg(String.valueOf(2), new Callback<GetCircleMsgFromData>() {
            @Override
            public void onResponse(Call<GetCircleMsgFromData> call, Response<GetCircleMsgFromData> response) {
                if(response.isSuccessful()){
                    GetCircleMsgFromData msg = response.body();
                    int code = CommonUtils.parseInt(msg.errorCode);
                    if(code == 0){
                        if(msg.unreadedCommentItems != null){
                            // The list is swapped wholesale, not merged. notifyDataSetChanged
                            // below is what makes the ListView show the new items.
                            messageItems = msg.unreadedCommentItems;
                            com.orhanobut.logger.Logger.d("msgList is --------- "+messageItems.size());
                            if(messageItems!=null){
                                if(messageItems.size()>0){
                                    // The empty view is visible only when the server returned zero
                                    // items.
                                    emptyView.setVisibility(View.GONE);
                                }else{
                                    emptyView.setVisibility(View.VISIBLE);
                                }
                                unreadCount = countMessages(messageItems);
                                messageAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
                dismissLoadingIfShowing();
            }

            @Override
            public void onFailure(Call<GetCircleMsgFromData> call, Throwable throwable) {
                dismissLoadingIfShowing();
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.title_back) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.circle_message_layout);
        showLoading();
        // onResume also calls loadMessages, so opening the screen sends two requests.
        loadMessages();
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SharedHolder.getSharedInstance().removeActivity(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            event.getRepeatCount();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadMessages();
    }

    private class MessageAdapter extends BaseAdapter {
        private Context context;
        LayoutInflater inflater;

        public MessageAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // The count always equals messageItems.size(), and an empty list gives 0.
            return messageItems.size() > 0 ? messageItems.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;

            // Rows are reused. A holder is created only for a fresh row and is otherwise read back
            // from the tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.circle_message_item, null);
                holder = new ViewHolder();
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.avatarView = (ImageView) convertView.findViewById(R.id.circle_message_item_avatar);
            holder.contentView = (TextView) convertView.findViewById(R.id.circle_msg_item_content);
            holder.nicknameView = (TextView) convertView.findViewById(R.id.circle_msg_item_nickname);
            holder.timeView = (TextView) convertView.findViewById(R.id.circle_msg_item_time);

            String avatar = messageItems.get(position).commentUserAvatar;
            if(!TextUtils.isEmpty(avatar)){
                Picasso.with(context).load(avatar).placeholder(R.color.invalidate_color).into(holder.avatarView);
            } else {
                Picasso.with(context).cancelRequest(holder.avatarView);
                holder.avatarView.setImageResource(R.color.invalidate_color);
            }

            String nickname = messageItems.get(position).commentUserName;
            if(!TextUtils.isEmpty(nickname)){
                holder.nicknameView.setText(nickname);
            } else {
                holder.nicknameView.setText("");
            }

            String content = messageItems.get(position).commentContent;
            if(!TextUtils.isEmpty(content)){
                holder.contentView.setText(content);
            } else {
                holder.contentView.setText("");
            }
            // Server time in "yyyy-MM-dd HH:mm:ss" becomes month and day without leading zeros,
            // then an unpadded hour and two-digit minutes. An empty result clears the time view.
            String timeText = CommonUtils.reformatDate("yyyy-MM-dd HH:mm:ss","M月d日 H:mm",messageItems.get(position).commentAt);
            if (!TextUtils.isEmpty(timeText)) {
                holder.timeView.setText(timeText);
            } else {
                holder.timeView.setText("");
            }

            return convertView;
        }

        private class ViewHolder {
            private ImageView avatarView;
            private TextView nicknameView;
            private TextView contentView;
            private TextView timeView;
        }
    }
}
