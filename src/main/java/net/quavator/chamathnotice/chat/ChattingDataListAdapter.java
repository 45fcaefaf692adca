/*
 * Renders a chat history as list rows. Each row is one layout with three sections: the member's
 * own bubble, another member's bubble and a system line, and getView shows one of them by
 * visibility. A row's ViewHolder caches its views, is stored as the view's tag and is recorded in
 * viewHolderMap under the row position. Every clickable child carries that position as a string
 * tag, so the shared listeners can find the row's ChattingData. Clicks open profile or image
 * screens, and long presses copy message text. setData must be called before the list asks for its
 * count.
 */
package net.quavator.chamathnotice.chat;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quavator.chamathnotice.R;
import net.quavator.chamathnotice.model.ChaMathNoticeUrl;
import net.quavator.chamathnotice.profile.ImageDetailActivity;
import net.quavator.chamathnotice.profile.ProfileActivity;
import net.quavator.chamathnotice.util.Application;
import net.quavator.chamathnotice.util.DateUtil;
import net.quavator.chamathnotice.util.ToastUtils;
import net.quavator.chamathnotice.vo.ChattingData;

public class ChattingDataListAdapter extends BaseAdapter {
    Context ctx;
    Activity activity;
    int layout;
    private int mItemSelected = -1;
    private Application app;
    private List<ChattingData> chattingDataList = null;//채팅 데이터
    private boolean isAllChecked = false;
    private boolean isAllCheckedClick = false;
    /**
     * Maps a list position to the holder last bound there; the listeners use it to turn a view's
     * position tag back into row data.
     */
    private Map<Integer,ViewHolder> viewHolderMap = new HashMap<Integer,ViewHolder>();

    public ChattingDataListAdapter(Activity activity, Context ctx, int layout) {
        super();
        this.ctx = ctx;
        this.activity = activity;
        this.layout = layout;
        // The application object supplies pref, from which getView and the profile click read the
        // stored "memberId".
        this.app = (Application)activity.getApplication();
    }

    public void setItemSelected(int mItemSelected) {
        this.mItemSelected = mItemSelected;
    }

    /**
     * Records the flag and marks a pending all-check click; setAllCheckFlag clears that mark.
     */
    public void setAllChecked(boolean isAllChecked) {
        this.isAllChecked = isAllChecked;
        this.isAllCheckedClick = true;
    }

    public void setAllCheckFlag() {
        this.isAllCheckedClick = false;
    }

    /**
     * Stores the given list reference itself; nothing here notifies the list view, so triggering a
     * redraw is up to the caller.
     */
    public void setData(List<ChattingData> chattingDataList) {
        this.chattingDataList = chattingDataList;
    }

    //리스트의 전체 갯수
    public int getCount() {
        // Throws if setData has not yet supplied a list.
        return chattingDataList.size();
    }

    //리스트의 i번째 항목 데이터
    public Object getItem(int i) {
        // Returns null for a missing list or a null entry; i must still be within the list's
        // range.
        if (chattingDataList != null && chattingDataList.get(i) != null)
            return chattingDataList.get(i);
        else
            return null;
    }

    //item의 고유번호
    public long getItemId(int i) {
        // The position doubles as the id, so ids follow positions and change whenever the data
        // shifts.
        return i;
    }

    //i번째 항목을 표현하는 View객체 생성
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder = null;

        // Child views are looked up and listeners attached only once, when a row is inflated;
        // recycled rows reuse the holder taken from the view's tag.
        if (view == null) {
            LayoutInflater inflater =
                    (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // With no parent given, the inflated root's own layout parameters are not applied.
            view = inflater.inflate(layout, null);

            holder = new ViewHolder();
            holder.llMe = view.findViewById(R.id.llMe);
            holder.ivMeProfile = view.findViewById(R.id.ivMeProfile);
            // The listeners are adapter fields shared by all rows; they learn which row was
            // touched only from the tag set on each bind below.
            holder.ivMeProfile.setOnClickListener(buttonClickListener);
            holder.llMeChatContent = view.findViewById(R.id.llMeChatContent);
            holder.llMeChatContent.setOnLongClickListener(longClickListener);
            holder.tvMeChatContent = view.findViewById(R.id.tvMeChatContent);
            holder.tvMeChatContent.setOnLongClickListener(longClickListener);
            holder.tvMeReadCount = view.findViewById(R.id.tvMeReadCount);
            holder.flFileUpload = view.findViewById(R.id.flFileUpload);
            holder.llLoading = view.findViewById(R.id.llLoading);
            holder.ivMeChatImage = view.findViewById(R.id.ivMeChatImage);
            holder.llMeChatImage = view.findViewById(R.id.llMeChatImage);
            holder.llMeChatImage.setOnClickListener(buttonClickListener);
            holder.tvMeChatName = view.findViewById(R.id.tvMeChatName);
            holder.tvMeTest = view.findViewById(R.id.tvMeTest);
            holder.tvMeRegDate = view.findViewById(R.id.tvMeRegDate);

            holder.llYou = view.findViewById(R.id.llYou);
            holder.ivYouProfile = view.findViewById(R.id.ivYouProfile);
            holder.ivYouProfile.setOnClickListener(buttonClickListener);
            holder.llYouChatContent = view.findViewById(R.id.llYouChatContent);
            holder.llYouChatContent.setOnLongClickListener(longClickListener);
            holder.tvYouChatContent = view.findViewById(R.id.tvYouChatContent);
            holder.tvYouChatContent.setOnLongClickListener(longClickListener);
            holder.tvYouReadCount = view.findViewById(R.id.tvYouReadCount);
            holder.ivYouChatImage = view.findViewById(R.id.ivYouChatImage);
            holder.llYouChatImage = view.findViewById(R.id.llYouChatImage);
            holder.llYouChatImage.setOnClickListener(buttonClickListener);
            holder.tvYouChatName = view.findViewById(R.id.tvYouChatName);
            holder.tvYouTest = view.findViewById(R.id.tvYouTest);
            holder.tvYouRegDate = view.findViewById(R.id.tvYouRegDate);

            holder.llMessage = view.findViewById(R.id.llMessage);
            holder.tvMessage = view.findViewById(R.id.tvMessage);
            holder.tvMessageRegDate = view.findViewById(R.id.tvMessageRegDate);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // The data and the map entry are set on every call, so a recycled holder now belongs to
        // position i.
        holder.chattingData = chattingDataList.get(i);
        viewHolderMap.put(i, holder);

        // Tags are refreshed on every bind; without this, a recycled row's clicks would act on the
        // message it showed before.
        holder.ivMeProfile.setTag(String.valueOf(i));
        holder.ivYouProfile.setTag(String.valueOf(i));
        holder.llMeChatContent.setTag(String.valueOf(i));
        holder.llYouChatContent.setTag(String.valueOf(i));
        holder.tvMeChatContent.setTag(String.valueOf(i));
        holder.tvYouChatContent.setTag(String.valueOf(i));
        holder.llMeChatImage.setTag(String.valueOf(i));
        holder.llYouChatImage.setTag(String.valueOf(i));

        if( this.chattingDataList != null ) {
            // A row is the member's own when the stored memberId, empty if absent, equals the
            // message's user id. This test comes first, so even a type "3" message from that
            // member is drawn as a bubble.
            ChattingData data = holder.chattingData;
            //나
            if( this.app.pref.getValue("memberId", "").equals(data.getUserId()) ) {
                // Every branch sets the visibility of each section it relies on, since a recycled
                // row may still show another branch's layout.
                holder.llMe.setVisibility(View.VISIBLE);
                holder.llYou.setVisibility(View.GONE);
                holder.llMessage.setVisibility(View.GONE);
                holder.tvMeChatName.setText(data.getUserName());

                // Only the exact text "false" marks a message still sending and shows the loading
                // overlay; null or any other value hides it.
                if( "false".equals(data.getSendSuccess()) ) {
                    holder.llLoading.setVisibility(View.VISIBLE);
                } else {
                    holder.llLoading.setVisibility(View.GONE);
                }

                holder.tvMeChatContent.setText(data.getMessage());

                // The read count is used as text; exactly "0" hides it, and any other value,
                // including an empty one, shows it.
                holder.tvMeReadCount.setText(data.getReadCount());

                if( "0".equals(data.getReadCount()) ) {
                    holder.tvMeReadCount.setVisibility(View.GONE);
                } else {
                    holder.tvMeReadCount.setVisibility(View.VISIBLE);
                }
                // Own and other bubbles show the time through DateUtil.formatTimeA, while system
                // lines show regDate unformatted.
                holder.tvMeRegDate.setText( DateUtil.formatTimeA(data.getRegDate()) );

                // This label gets the id and send flag but is always hidden, on both sides.
                holder.tvMeTest.setText( data.getId() + " flag : " + data.getSendSuccess() );
                holder.tvMeTest.setVisibility(View.GONE);

                //파일첨부
                if( data.getChatType().startsWith("4") ) {
                    // Any chat type starting with "4" from the member shows the image frame
                    // instead of the text bubble.
                    holder.flFileUpload.setVisibility(View.VISIBLE);
                    holder.llMeChatContent.setVisibility(View.GONE);

                    String currentType = data.getChatType();

                    Log.e("m-Log", "file upload currentType = " + currentType + " - " + data.getFile() );
                    if( data.getChatType().startsWith("4_") ) {
                        Log.e("m-Log", "file upload 1111");
                        String tmpStr = data.getFile().replaceAll("chaTalk_", ""); //파일 경로에서 chaTalk_ 제거
                        String filePath = "file://" + tmpStr;
                        Log.e("m-Log", "file upload currentType = " + currentType + " getFile : " + data.getFile() + " filepath : " + filePath );

                        Uri uri = Uri.parse(filePath);
                        Log.e("m-Log", "file upload 3333");
                        Glide.with(ctx).load(new File(uri.getPath())).into(holder.ivMeChatImage);
                        Log.e("m-Log", "file upload 4444");
                    } else {
                        // Other "4" types load from the server: CHAT_IMAGE_URL, then the room id,
                        // a slash and the file name.
                        Glide.with(ctx).load(ChaMathNoticeUrl.CHAT_IMAGE_URL+data.getRoomId()+"/"+ data.getFile()).into(holder.ivMeChatImage);
                    }
                } else {
                    holder.llMeChatContent.setVisibility(View.VISIBLE);
                    holder.flFileUpload.setVisibility(View.GONE);
                }
            } else {
                //입장 퇴장
                if( "3".equals(data.getChatType()) ) {
                    //초대
                    if( "invitation".equals(data.getUserId()) ) {
                        // Type "3" from anyone but the member becomes a system line. The
                        // "invitation" user id and every other id render identically, with regDate
                        // shown as stored.
                        holder.llMe.setVisibility(View.GONE);
                        holder.llYou.setVisibility(View.GONE);
                        holder.llMessage.setVisibility(View.VISIBLE);

                        holder.tvMessage.setText(data.getMessage());
                        holder.tvMessageRegDate.setText(data.getRegDate());
                    } else {
                        holder.llMe.setVisibility(View.GONE);
                        holder.llYou.setVisibility(View.GONE);
                        holder.llMessage.setVisibility(View.VISIBLE);

                        holder.tvMessage.setText(data.getMessage());
                        holder.tvMessageRegDate.setText(data.getRegDate());
                    }
                } else {
                    //상대방
                    holder.llMe.setVisibility(View.GONE);
                    // A message from another member that is not type "3" shows the other side's
                    // bubble.
                    holder.llYou.setVisibility(View.VISIBLE);
                    holder.llMessage.setVisibility(View.GONE);

                    holder.tvYouChatName.setText(data.getUserName());
                    holder.tvYouChatContent.setText(data.getMessage());
                    holder.tvYouReadCount.setText(data.getReadCount());

                    if( "0".equals(data.getReadCount()) ) {
                        holder.tvYouReadCount.setVisibility(View.GONE);
                    } else {
                        holder.tvYouReadCount.setVisibility(View.VISIBLE);
                    }

                    holder.tvYouRegDate.setText( DateUtil.formatTimeA(data.getRegDate()) );

                    holder.tvYouTest.setText( data.getId() + " flag : " + data.getSendSuccess() );
                    holder.tvYouTest.setVisibility(View.GONE);

                    // Unlike the member's side, only the exact type "4" shows an image here; "4_"
                    // and other types fall through to the text bubble.
                    if( "4".equals(data.getChatType()) ) {
                        //이미지일때
                        holder.llYouChatContent.setVisibility(View.GONE);
                        holder.ivYouChatImage.setVisibility(View.VISIBLE);

                        Glide.with(ctx).load(ChaMathNoticeUrl.CHAT_IMAGE_URL+data.getRoomId()+"/"+ data.getFile()).into(holder.ivYouChatImage);
                    } else {
                        holder.llYouChatContent.setVisibility(View.VISIBLE);
                        holder.ivYouChatImage.setVisibility(View.GONE);
                    }
                }
            }
        }

        return view;
    }

    /**
     * Reads the row from the clicked view's position tag. The member's own profile opens with the
     * stored memberId, and another member's profile with the message's user id. Image taps pass
     * type "chat" and the message id as the string "cid" to ImageDetailActivity.
     */
    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            String str = (String)v.getTag();
            ViewHolder holder = viewHolderMap.get(Integer.parseInt(str));

            switch (v.getId()) {
                case R.id.ivMeProfile :
                    intent.setClass(activity, ProfileActivity.class);
                    intent.putExtra("id", app.pref.getValue("memberId", ""));
                    activity.startActivity(intent);
                    break;
                case R.id.ivYouProfile :
                    intent.setClass(activity, ProfileActivity.class);
                    intent.putExtra("id", holder.chattingData.getUserId());
                    activity.startActivity(intent);
                    break;
                case R.id.llMeChatImage :
                    intent.setClass( activity, ImageDetailActivity.class );
                    intent.putExtra( "type", "chat" );
                    intent.putExtra( "cid", "" + holder.chattingData.getId() );
                    // The new-task flag is added for the image screens only, not for the profile
                    // screens.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(intent);
                    break;
                case R.id.llYouChatImage :
                    intent.setClass( activity, ImageDetailActivity.class );
                    intent.putExtra( "type", "chat" );
                    intent.putExtra( "cid", "" + holder.chattingData.getId() );
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(intent);
                    break;
            }
        }
    };

    /**
     * Container and text views share this listener. Each case copies the row's message as plain
     * text labeled "Copied Text" and shows a toast.
     */
    private View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            String str = (String)v.getTag();
            ViewHolder holder = viewHolderMap.get(Integer.parseInt(str));
            ClipboardManager clipboardManager = (ClipboardManager)ctx.getSystemService(Context.CLIPBOARD_SERVICE);

            switch (v.getId()) {
                case R.id.llMeChatContent :
                    Log.e("m-Log", "longClickListener : llMeChatContent : " + holder.chattingData.getMessage() );
                    clipboardManager.setPrimaryClip(ClipData.newPlainText("Copied Text", holder.chattingData.getMessage()));
                    ToastUtils.Toast(ctx, "복사되었습니다.");
                    break;
                case R.id.llYouChatContent :
                    Log.e("m-Log", "longClickListener : llYouChatContent : " + holder.chattingData.getMessage() );
                    clipboardManager.setPrimaryClip(ClipData.newPlainText("Copied Text", holder.chattingData.getMessage()));
                    ToastUtils.Toast(ctx, "복사되었습니다.");
                    break;
                case R.id.tvMeChatContent :
                    Log.e("m-Log", "longClickListener : tvMeChatContnet : " + holder.chattingData.getMessage() );
                    clipboardManager.setPrimaryClip(ClipData.newPlainText("Copied Text", holder.chattingData.getMessage()));
                    ToastUtils.Toast(ctx, "복사되었습니다.");
                    break;
                case R.id.tvYouChatContent :
                    Log.e("m-Log", "longClickListener : tvYouChatContent : " + holder.chattingData.getMessage() );
                    clipboardManager.setPrimaryClip(ClipData.newPlainText("Copied Text", holder.chattingData.getMessage()));
                    ToastUtils.Toast(ctx, "복사되었습니다.");
                    break;
            }
            // Returning false leaves the long press unconsumed, so the view's own long-press
            // handling may still run.
            return false;
        }
    };

    /**
     * Holds one row's child views, looked up once at inflation, plus the ChattingData bound last,
     * which the listeners read.
     */
    public class ViewHolder {
        public ChattingData chattingData;

        //나의 데이터
        public LinearLayout llMe;
        public ImageView ivMeProfile;
        public LinearLayout llMeChatContent;
        public TextView tvMeChatContent;
        public LinearLayout llMeChatImage;
        public ImageView ivMeChatImage;
        public TextView tvMeChatName;
        public TextView tvMeTest;
        public TextView tvMeReadCount;
        public TextView tvMeRegDate;
        public FrameLayout flFileUpload;
        public LinearLayout llLoading;

        //상대방 데이터
        public LinearLayout llYou;
        public ImageView ivYouProfile;
        public LinearLayout llYouChatContent;
        public TextView tvYouChatContent;
        public LinearLayout llYouChatImage;
        public ImageView ivYouChatImage;
        public TextView tvYouChatName;
        public TextView tvYouTest;
        public TextView tvYouReadCount;
        public TextView tvYouRegDate;

        //초대 입장 퇴장 메세지
        public LinearLayout llMessage;
        public TextView tvMessage;
        public TextView tvMessageRegDate;
    }
}
