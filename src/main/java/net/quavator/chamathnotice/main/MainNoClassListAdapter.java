/*
 * Lists absence requests (NoClassData) with name, academy, date and status, and lets a pending
 * request be approved or rejected. Tapping a row's confirm or reject button opens a PopupDialog.
 * Answering yes sends the action and the request id through httpService. When the reply arrives,
 * the adapter asks the hosting activity, through the CallBack interface, to reload its list.
 */
package net.quavator.chamathnotice.main;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import net.quavator.chamathnotice.R;
import net.quavator.chamathnotice.http.httpService;
import net.quavator.chamathnotice.util.PopupDialog;

//결석 신청(NoClass) 리스트 어답터
public class MainNoClassListAdapter extends BaseAdapter {

    Context ctx;
    /**
     * Must implement CallBack, because the yes handler casts it to that interface and the cast
     * throws ClassCastException otherwise.
     */
    Activity activity;
    int layout;

    //서비스 객체
    private httpService httpService;

    //결석 신청 리스트
    private ArrayList<NoClassData> noClassDataList = null;

    /**
     * Implemented by the activity that hosts this adapter. It is called after every server reply
     * to a confirm or reject, whatever the reply says.
     */
    public interface CallBack {
        void refreshNoclassListView();
    }

    public class ViewHolder {
        public TextView tvName;
        public TextView tvAcaName;
        public TextView tvDate;
        public TextView tvState;
        public LinearLayout llConfirm;
        public LinearLayout llReject;
    }

    public MainNoClassListAdapter(Activity activity, Context ctx, int layout) {
        this.ctx = ctx;
        this.activity = activity;
        this.layout = layout;
        httpService = new httpService(ctx);
    }

    public void setData(ArrayList<NoClassData> noClassDataList) {
        this.noClassDataList = noClassDataList;
    }

    @Override
    public int getCount() {
        // A list that has not been set counts as empty.
        if (noClassDataList == null)
            return 0;
        return noClassDataList.size();
    }

    @Override
    public Object getItem(int position) {
        return noClassDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(this.layout, null);
            holder = new ViewHolder();

            holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
            holder.tvAcaName = (TextView) convertView.findViewById(R.id.tvAcaName);
            holder.tvDate = (TextView) convertView.findViewById(R.id.tvDate);
            holder.tvState = (TextView) convertView.findViewById(R.id.tvState);
            holder.llConfirm = (LinearLayout) convertView.findViewById(R.id.llConfirm);
            holder.llReject = (LinearLayout) convertView.findViewById(R.id.llReject);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Declared final so the click listeners created below capture this row's request.
        final NoClassData data = noClassDataList.get(position);

        holder.tvName.setText(data.getDsName());
        holder.tvAcaName.setText(data.getAcaName());
        holder.tvDate.setText(data.getCreateDate());

        //처리 상태 표시 (N : 대기, Y : 휴회처리, R : 거부), 대기중일 때만 처리 버튼 표시
        if ("Y".equals(data.getIsConfirmed())) {
            holder.tvState.setText("휴회처리");
            holder.llConfirm.setVisibility(View.GONE);
            holder.llReject.setVisibility(View.GONE);
        } else if ("R".equals(data.getIsConfirmed())) {
            holder.tvState.setText("거부");
            holder.llConfirm.setVisibility(View.GONE);
            holder.llReject.setVisibility(View.GONE);
        } else {
            // Any value other than "Y" or "R", including null, lands here. Calling equals on the
            // literal keeps a null status from throwing.
            holder.tvState.setText("대기중");
            holder.llConfirm.setVisibility(View.VISIBLE);
            holder.llReject.setVisibility(View.VISIBLE);
        }

        // Listeners are set on every bind, not only when the row is inflated, because a recycled
        // row must act on the id of the request it now shows. Hidden buttons keep a listener but
        // cannot be tapped.
        holder.llConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPopup("noclass_confirm", data.getId());
            }
        });

        holder.llReject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPopup("noclass_reject", data.getId());
            }
        });

        return convertView;
    }

    //휴회/거부 처리 여부를 묻고, 예를 누르면 서버에 처리 요청 후 리스트를 새로 불러옴.
    private void showPopup(final String action, final String id) {
        // The dialog title is the slide_menu_3 string, and the action string ("noclass_confirm" or
        // "noclass_reject") is passed on to the dialog.
        PopupDialog popupDialog = new PopupDialog(activity, ctx.getString(R.string.slide_menu_3), action);
        popupDialog.setTouchEventListener(new PopupDialog.TouchEventListener() {
            // Closing the dialog or answering no sends nothing and leaves the list unchanged.
            @Override
            public void touchClose() {
            }

            @Override
            public void touchYES() {
                // res is only logged, so the list is reloaded after both successful and failed
                // requests.
                httpService.setNoclassConfirmReject(action, id, new httpService.HttpCallback() {
                    @Override
                    public void httpDone(String res) {
                        Log.e("m-Log", "setNoclassConfirmReject httpDone : " + res);
                        ((CallBack) activity).refreshNoclassListView();
                    }
                });
            }

            @Override
            public void touchNO() {
            }
        });
        popupDialog.show();
    }
}
