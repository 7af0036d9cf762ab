/*
 * Shows a chat-style feedback thread and lets the user post new messages to it. On creation the
 * activity takes the default Conversation from a FeedbackAgent, fills the list adapter with its
 * replies and starts a sync. Each send adds a user reply, reloads the whole list and syncs again.
 * Replies received during a sync are appended to the adapter instead of replacing it, and the
 * inner adapter places each row on the left or right by the reply's type.
 */
package com.dorrofen.arya.ui.activity.feedback;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorrofen.arya.R;
import com.dorrofen.arya.base.BaseActivity;
import com.dorrofen.arya.util.TimeUtil;
import com.dorrofen.arya.widget.TitleBar;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.SyncListener;
import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.Reply;

import java.util.ArrayList;
import java.util.List;

public class FeedBackActivity extends BaseActivity implements View.OnClickListener {

    private FeedbackListAdapter adapter;
    private Conversation mComversation;
    private FeedbackAgent mAgent;

    private TitleBar    titleBar;
    private ListView    listView;
    private EditText replyEdit;
    private Button   sendBut;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback_layout);
        // The agent and conversation are set before initData, which reads the conversation's
        // replies through mComversation.
        mAgent = new FeedbackAgent(this);
        mComversation = mAgent.getDefaultConversation();

        initView();
        initData();
    }



    private void initView() {
        titleBar = (TitleBar)findViewById(R.id.feedback_title);
        titleBar.setTitle("用户反馈");
        titleBar.setLeftClickFinish(this);
        replyEdit = (EditText)findViewById(R.id.feedback_reply);
        sendBut = (Button)findViewById(R.id.feedback_send);
        sendBut.setOnClickListener(this);
        listView = (ListView)findViewById(R.id.feedback_list);
        adapter = new FeedbackListAdapter();
        listView.setAdapter(adapter);

    }

    private void initData(){
        // Passing true clears the adapter first, so the list shows exactly the conversation's
        // stored replies.
        adapter.setData(mComversation.getReplyList(), true);
        // Asks for the position just past the last row so that the list moves to its end, where
        // the newest reply is.
        listView.setSelection(adapter.getCount());
        sync();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.feedback_send:
                String content = replyEdit.getText().toString();
                // The field is cleared before the check, so it empties even when nothing is sent.
                // TextUtils.isEmpty rejects only null or zero-length text, so text made only of
                // spaces is still sent.
                replyEdit.getEditableText().clear();
                if (!TextUtils.isEmpty(content)) {
                    mComversation.addUserReply(content);
                    // Reloads the full reply list with refresh on, so the new reply appears once
                    // and is not appended after the old rows.
                    adapter.setData(mComversation.getReplyList(), true);
                    listView.setSelection(adapter.getCount());
                    sync();
                }
                break;
            default:
                break;
        }
    }

    private void sync() {
            // Only onReceiveDevReply changes the screen; a confirmed send leaves the list alone,
            // since onClick has already shown the reply.
            mComversation.sync(new SyncListener() {

                @Override
                public void onSendUserReply(List<Reply> replyList) {

                }

                @Override
                public void onReceiveDevReply(List<Reply> replyList) {
                    // A null or empty batch is ignored, so the list does not jump to its end for
                    // nothing.
                    if (replyList != null && replyList.size() >= 1) {
                        // Passing false appends the received replies after the rows already shown;
                        // for example, 3 shown rows plus 2 received replies give 5 rows.
                        adapter.setData(replyList,false);
                        listView.setSelection(adapter.getCount());
                    }
                }
            });
    }

    class FeedbackListAdapter extends BaseAdapter {

        List<Reply> datas = new ArrayList<Reply>();

        /**
         * With isRefresh the old rows are dropped first. A null or empty list then leaves the
         * adapter empty on a refresh and unchanged otherwise, and observers are notified in every
         * case.
         */
        public void setData(List<Reply> list,boolean isRefresh){
            if (isRefresh)
                datas.clear();
            if (list != null && list.size() > 0)
                datas.addAll(list);
            notifyDataSetChanged();
        }
        @Override
        public int getCount() {
            return datas.size();
        }

        @Override
        public Object getItem(int position) {
            return datas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row keeps its ViewHolder in its tag, so findViewById runs only once for
            // each inflated row.
            ViewHolder holder = null;
            if(convertView == null){
                convertView = View.inflate(FeedBackActivity.this, R.layout.activity_feedback_reply_item,null);
                holder = new ViewHolder();
                holder.dateItem = (TextView)convertView.findViewById(R.id.feedbak_item_date);
                holder.thumbnailItem = (ImageView)convertView.findViewById(R.id.feedbak_item_thumbnail);
                holder.contentItem = (TextView)convertView.findViewById(R.id.feedbak_item_content);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder)convertView.getTag();
            }
            Reply reply = datas.get(position);
            RelativeLayout.LayoutParams thumbnailParams = (RelativeLayout.LayoutParams) holder.thumbnailItem.getLayoutParams();
            RelativeLayout.LayoutParams contentParams = (RelativeLayout.LayoutParams)holder.contentItem.getLayoutParams();

            // Every type other than dev_reply is drawn as the user's own message, on the right
            // side.
            if ("dev_reply".equals(reply.type)) {//客服
                //头像
                holder.thumbnailItem.setImageResource(R.drawable.ic_launcher);
                holder.contentItem.setBackgroundResource(R.drawable.reply_left_bg);
                // Each rule pair sets one side and clears the other, because a recycled row may
                // still carry the opposite side's rules. addRule with 0 removes a rule, and -1
                // turns it on.
                thumbnailParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT,-1);
                thumbnailParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
                holder.thumbnailItem.setLayoutParams(thumbnailParams);

                //聊天框 位置
                contentParams.addRule(RelativeLayout.RIGHT_OF,R.id.feedbak_item_thumbnail);
                contentParams.addRule(RelativeLayout.LEFT_OF,0);
                holder.contentItem.setLayoutParams(contentParams);
            }else {//用户
                holder.thumbnailItem.setImageResource(R.drawable.ic_launcher);
                holder.contentItem.setBackgroundResource(R.drawable.reply_right_bg);
                thumbnailParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
                thumbnailParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT,0);
                holder.thumbnailItem.setLayoutParams(thumbnailParams);

                //聊天框 位置
                contentParams.addRule(RelativeLayout.LEFT_OF,R.id.feedbak_item_thumbnail);
                contentParams.addRule(RelativeLayout.RIGHT_OF,0);
                holder.contentItem.setLayoutParams(contentParams);
            }

            holder.contentItem.setText(reply.content);
            String time = TimeUtil.getTimeOrderTypeByMil(reply.created_at);
            holder.dateItem.setText(time);
            return convertView;
        }
        class ViewHolder{
            TextView dateItem;
            ImageView thumbnailItem;
            TextView contentItem;
        }
    }
}
