/*
 * Feeds a RecyclerView timeline of punch-clock entries, one row per WorkBean, where each bean's
 * state (-1 missed, 0 not yet open, 1 open for punching, 2 punched) is both its view type and the
 * key that picks a layout and holder class. onCreateViewHolder inflates the layout for a state and
 * onBindViewHolder casts the holder back using the same state, so the two switches must stay in
 * step. Row buttons send their clicks through this adapter's onClick to the single Callback set
 * with setClickCallback, passing the view's Integer tag or -1. The list is held by reference and
 * shared with the caller; addData and removeData notify the view, setData does not.
 */
package com.garsavan.work.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garsavan.gps.R;
import com.garsavan.work.activity.TimeTraceActivity;
import com.garsavan.work.bean.WorkBean;
import com.garsavan.work.util.DateUtil;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * Serves as the click listener for every row button it wires up, so one callback receives all of
 * them.
 */
public class TraceListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener{
    /**
     * Used only in the constructor to obtain the inflater.
     */
    Context mContext;
    /**
     * Created once from mContext and reused by every onCreateViewHolder call.
     */
    private LayoutInflater mLayoutInflater;
    /**
     * Null until setClickCallback is called; onClick does nothing while it is null.
     */
    private Callback mCallback;
    /**
     * These four values are the WorkBean.state values handled here, and getItemViewType returns
     * the state unchanged, so they double as view types. Any other state gets the default branch
     * in onCreateViewHolder, and onBindViewHolder binds nothing for it.
     */
    public static final int punchmiss = -1;
    public static final int punchno = 0;
    public static final int punching = 1;
    public static final int punched = 2;
    /**
     * Backing list, shared by reference with whoever passed it in; getItemCount, getItemViewType
     * and every bind read it directly and assume it is non-null.
     */
    List<WorkBean> datas;

    /**
     * Stores the given list reference as it is; a null list here makes getItemCount throw on the
     * first layout pass.
     */
    public TraceListAdapter(Context context, List<WorkBean> data) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(mContext);
        datas = data;
    }

    //得到网络状态可打卡的Position
    public int getNetPosition() {
        // Scans in list order and returns the index of the first bean whose state is punching, so
        // states [2, 2, 1, 0] give 2; -1 means no such bean or no list.
        int notFound = -1;//满足条件等索引
        int index= 0;
        if(datas!=null&&datas.size()>0){
            for (WorkBean w: datas ) {

                if(w.state==punching){
                    return index;
                }
                index++;
            }

        }else{
            // Null and empty lists both take this branch and fall through to -1.
            System.out.println("getNetPosition  datas==null");
        }
        return  notFound;
    }

    /**
     * Replaces the list reference without notifying, so the caller has to trigger a notify call
     * for the view to show the new data.
     */
    public void setData(List<WorkBean> data) {
        datas = data;
    }
    /**
     * Returns the live list; changes made through it bypass the insert and remove notifications
     * below.
     */
    public List<WorkBean> getData() {
        return datas;
    }

    /**
     * The list must be non-null and mutable, and position must lie in 0..size; the insert happens
     * before notifyItemInserted so the view sees the new count.
     */
    public void addData(int position, WorkBean bean) {
        datas.add(position, bean);
        notifyItemInserted(position);

    }

    /**
     * Removes first, then notifies, so position must be a valid index of the current list.
     */
    public void removeData(int position) {
        datas.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * Throws if datas is null.
     */
    @Override
    public int getItemCount() {
        return datas.size();
    }

    /**
     * The bean's state is used directly as the view type, which is what ties onCreateViewHolder to
     * onBindViewHolder.
     */
    @Override
    public int getItemViewType(int position) {
        return datas.get(position).state;
    }


    /**
     * Each case casts the holder to the class created for that state in onCreateViewHolder, so
     * create and bind branches that disagree would throw ClassCastException. OrderTime and wb are
     * declared in earlier cases and reused by later ones because a switch body is one scope;
     * moving a case above the one that declares them would not compile. Every case hides the top
     * connector on the first row and the bottom connector on the last.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Logs every bind to standard output.
        System.out.println("onBindViewHolder " + position);



        // Switches on the same state value that chose the holder class, so a bean whose state
        // changes must be followed by a notify call before it is rebound.
        switch (getItemViewType(position)) {
            case punched://已打卡
                // Completed punch: shows the status label, address, scheduled slot, actual sign-in
                // time and client type.
                TraceListHadViewHolder itemHolder_had = (TraceListHadViewHolder) holder;
                itemHolder_had.tvDot.setBackgroundResource(R.drawable.circle_shape_gray);

                // INVISIBLE keeps the connector's space in the layout; a one-item list hides both
                // connectors because index 0 is also the last index.
                if (position == 0) {
                    itemHolder_had.tvTopLine.setVisibility(View.INVISIBLE);
                } else {
                    itemHolder_had.tvTopLine.setVisibility(View.VISIBLE);
                }

                if (position == datas.size() - 1) {
                    itemHolder_had.tvBottomLine.setVisibility(View.INVISIBLE);
                } else {
                    itemHolder_had.tvBottomLine.setVisibility(View.VISIBLE);
                }//底线

                WorkBean wb1 = datas.get(position);


                String SignInStatus = wb1.SignInStatus;
                // The adjust button starts hidden on every bind, so a recycled holder does not
                // keep it from an earlier early-leave row; only the early-leave branch can turn it
                // back on.
                itemHolder_had.changeStation.setVisibility(View.GONE);
                // All four status labels are hidden first, then at most one is shown by suffix
                // match; a null or empty status leaves the labels as the holder last had them.
                if (SignInStatus != null && !SignInStatus.equals("")) {
                    itemHolder_had.tvworkStation_nor.setVisibility(View.GONE);
                    itemHolder_had.tvworkStation_before.setVisibility(View.GONE);
                    itemHolder_had.tvworkStation_after.setVisibility(View.GONE);
                    itemHolder_had.tvworkStation_miss.setVisibility(View.GONE);//全部屏蔽掉
                    // Matched with endsWith, so any text before the status word is ignored.
                    if (SignInStatus.endsWith("正常")) {
                        itemHolder_had.tvworkStation_nor.setVisibility(View.VISIBLE);
                    } else if (SignInStatus.endsWith("早退")) {
                        itemHolder_had.tvworkStation_before.setVisibility(View.VISIBLE);
                        //只有当天的早退可以更改
                        int daysFromToday = DateUtil.daysBetween(DateUtil.getCurrentDate(), wb1.ShiJian);
                        // Only a zero result from daysBetween, computed from getCurrentDate and
                        // the record's ShiJian, makes the adjust button visible.
                        if (daysFromToday == 0) {
                            System.out.println("早退显示今天");
                            itemHolder_had.changeStation.setVisibility(View.VISIBLE);
                            itemHolder_had.changeStation.setOnClickListener(this);
                        } else {
                            System.out.println("早退显示 非今天");
                            itemHolder_had.changeStation.setVisibility(View.GONE);
                        }

                        // The tag is what onClick hands to the callback as its position argument:
                        // rows after index 2 report 2 and rows 0 to 2 report 1, so an early leave
                        // at index 3 passes 2. The tag and listener are set whether or not the
                        // button is visible.
                        if (position > 2) {
                            itemHolder_had.changeStation.setTag(2);
                        } else {
                            itemHolder_had.changeStation.setTag(1);
                        }
                        itemHolder_had.changeStation.setOnClickListener(this);

                    } else if (SignInStatus.endsWith("迟到")) {
                        itemHolder_had.tvworkStation_after.setVisibility(View.VISIBLE);
                    } else if (SignInStatus.endsWith("未打卡")) {
                        itemHolder_had.tvworkStation_miss.setVisibility(View.VISIBLE);
                    }
                }

                // A null or empty address shows a fixed failure text instead.
                String address = wb1.Address;

                if (address != null && !address.equals("")) {
                    itemHolder_had.tvAcceptStation.setText(address);
                } else {
                    itemHolder_had.tvAcceptStation.setText("获取地址失败");
                }
                String OrderTime = wb1.OrderTime;

                // OrderTime is cut to its first five characters, e.g. "08:30:00" becomes "08:30",
                // and its hour prefix then picks the slot label and the one-character dot text.
                // Only the prefixes 08, 12, 13, 18, 21 and 06 are handled; any other prefix leaves
                // the label and dot text as the holder last had them. Both 21 and 06 map to the
                // evening overtime label.
                if (OrderTime != null && !OrderTime.equals("")) {
                    if (OrderTime.length() >= 5) {
                        OrderTime = OrderTime.substring(0, 5);
                    }
                    System.out.println("punched OrderTime " + OrderTime);
                    if (OrderTime.startsWith("08")) {
                        itemHolder_had.tvAcceptTime_ordertime.setText("(上午上班" + OrderTime + ")");
                        itemHolder_had.tvDot.setText("上");
                    } else if (OrderTime.startsWith("12")) {
                        itemHolder_had.tvAcceptTime_ordertime.setText("(上午下班" + OrderTime + ")");
                        itemHolder_had.tvDot.setText("下");
                    } else if (OrderTime.startsWith("13")) {
                        itemHolder_had.tvAcceptTime_ordertime.setText("(下午上班" + OrderTime + ")");
                        itemHolder_had.tvDot.setText("上");
                    } else if (OrderTime.startsWith("18")) {
                        itemHolder_had.tvAcceptTime_ordertime.setText("(下午下班" + OrderTime + ")");
                        itemHolder_had.tvDot.setText("下");
                    } else if (OrderTime.startsWith("21")) {
                        itemHolder_had.tvAcceptTime_ordertime.setText("(晚上加班" + OrderTime + ")");
                        itemHolder_had.tvDot.setText("晚");
                    } else if (OrderTime.startsWith("06")) {
                        itemHolder_had.tvAcceptTime_ordertime.setText("(晚上加班" + OrderTime + ")");
                        itemHolder_had.tvDot.setText("晚");
                    }

                }


                String SignInTime = wb1.SignInTime;

                // A null sign-in time leaves the previous text in place.
                if (SignInTime != null) {
                    itemHolder_had.tvAcceptTime.setText(SignInTime);
                }
                String ClientType= wb1.ClientType;

                // The network icon is hidden up front and shown again only for codes 2 to 5, so
                // code 1 keeps it hidden. Codes are compared as exact strings; an unlisted code
                // leaves the type text and main icon untouched.
                itemHolder_had.tvworkStation_ClientType_wifi.setVisibility(View.GONE);
                if (ClientType != null){
                    if(ClientType.equals("1")){
                        itemHolder_had.tvworkStation_ClientType.setText("PC");
                        itemHolder_had.tvworkStation_ClientType_mobile.setBackgroundResource(R.drawable.work_pc);
                    }//终端类别:1(PC)  2(IOS)   3(Android)    4 (WIFI-Android)   5 (WIFI-IOS)
                    // Codes 2 and 3 use the work_ll icon, codes 4 and 5 the work_wifi icon.
                    if(ClientType.equals("2")){
                        itemHolder_had.tvworkStation_ClientType.setText("IOS");
                        itemHolder_had.tvworkStation_ClientType_mobile.setBackgroundResource(R.drawable.work_ios);
                        itemHolder_had.tvworkStation_ClientType_wifi.setVisibility(View.VISIBLE);
                        itemHolder_had.tvworkStation_ClientType_wifi.setBackgroundResource(R.drawable.work_ll);
                    }
                    if(ClientType.equals("3")){
                        itemHolder_had.tvworkStation_ClientType.setText("Android");
                        itemHolder_had.tvworkStation_ClientType_mobile.setBackgroundResource(R.drawable.work_android);
                        itemHolder_had.tvworkStation_ClientType_wifi.setVisibility(View.VISIBLE);
                        itemHolder_had.tvworkStation_ClientType_wifi.setBackgroundResource(R.drawable.work_ll);
                    }
                    if(ClientType.equals("4")){
                        itemHolder_had.tvworkStation_ClientType.setText("Android-Wifi");
                        itemHolder_had.tvworkStation_ClientType_mobile.setBackgroundResource(R.drawable.work_android);
                        itemHolder_had.tvworkStation_ClientType_wifi.setVisibility(View.VISIBLE);
                        itemHolder_had.tvworkStation_ClientType_wifi.setBackgroundResource(R.drawable.work_wifi);
                    }
                    if(ClientType.equals("5")){
                        itemHolder_had.tvworkStation_ClientType.setText("IOS-Wifi");
                        itemHolder_had.tvworkStation_ClientType_mobile.setBackgroundResource(R.drawable.work_ios);
                        itemHolder_had.tvworkStation_ClientType_wifi.setVisibility(View.VISIBLE);
                        itemHolder_had.tvworkStation_ClientType_wifi.setBackgroundResource(R.drawable.work_wifi);
                    }


                }

                break;
            case punchmiss://  -1:漏打卡
                // Missed punch: the status label is shown by default and hidden again for the 21
                // and 06 overtime slots, so a missed overtime row shows only its time.
                TraceListMissViewHolder itemHolder_miss = (TraceListMissViewHolder) holder;
                //灰色的小圆点
                itemHolder_miss.tvDot.setBackgroundResource(R.drawable.circle_shape_gray);

                if (position == 0) {
                    itemHolder_miss.tvTopLine.setVisibility(View.INVISIBLE);
                } else {
                    itemHolder_miss.tvTopLine.setVisibility(View.VISIBLE);
                }

                if (position == datas.size() - 1) {
                    itemHolder_miss.tvBottomLine.setVisibility(View.INVISIBLE);
                } else {
                    itemHolder_miss.tvBottomLine.setVisibility(View.VISIBLE);
                }//底线

                //tvworkStation_miss 打卡状态
                itemHolder_miss.tvworkStation_miss.setVisibility(View.VISIBLE);

                WorkBean wb = datas.get(position);
                // Assigns the OrderTime variable declared in the punched case; it carries nothing
                // over, because each bind runs exactly one case.
                OrderTime = wb.OrderTime;
                if (OrderTime != null && !OrderTime.equals("")) {
                    if (OrderTime.length() >= 5) {
                        OrderTime = OrderTime.substring(0, 5);
                    }
                    System.out.println("punchno OrderTime " + OrderTime);
                    if (OrderTime.startsWith("08")) {
                        itemHolder_miss.tvAcceptTime_ordertime.setText("上午上班时间" + OrderTime);
                        itemHolder_miss.tvDot.setText("上");
                    } else if (OrderTime.startsWith("12")) {
                        itemHolder_miss.tvAcceptTime_ordertime.setText("上午下班时间" + OrderTime);
                        itemHolder_miss.tvDot.setText("下");
                    } else if (OrderTime.startsWith("13")) {
                        itemHolder_miss.tvAcceptTime_ordertime.setText("下午上班时间" + OrderTime);
                        itemHolder_miss.tvDot.setText("上");
                    } else if (OrderTime.startsWith("18")) {
                        itemHolder_miss.tvAcceptTime_ordertime.setText("下午下班时间" + OrderTime);
                        itemHolder_miss.tvDot.setText("下");
                    } else if (OrderTime.startsWith("21")) {
                        itemHolder_miss.tvAcceptTime_ordertime.setText("晚上加班时间" + OrderTime);
                        itemHolder_miss.tvDot.setText("晚");
                        itemHolder_miss.tvworkStation_miss.setVisibility(View.GONE);
                    } else if (OrderTime.startsWith("06")) {
                        itemHolder_miss.tvAcceptTime_ordertime.setText("晚上加班时间" + OrderTime);
                        itemHolder_miss.tvDot.setText("晚");
                        itemHolder_miss.tvworkStation_miss.setVisibility(View.GONE);
                    }
                }

                // Same-day rule as the early-leave button: the patch button appears only when
                // daysBetween returns 0. This method sets no tag on it, so onClick passes whatever
                // tag the view has, or -1.
                int daysFromToday = DateUtil.daysBetween(DateUtil.getCurrentDate(), wb.ShiJian);

                if (daysFromToday == 0) {
                    System.out.println("补卡 今天");
                    itemHolder_miss.changeStation_patch.setVisibility(View.VISIBLE);
                    itemHolder_miss.changeStation_patch.setOnClickListener(this);
                } else {
                    System.out.println("补卡 非今天");
                    itemHolder_miss.changeStation_patch.setVisibility(View.GONE);
                }
                break;
            case punchno://全部关闭

                // Not yet open: only the connectors, dot and scheduled time are set, and there is
                // no button to wire.
                TraceListOffViewHolder itemHolder= (TraceListOffViewHolder)holder;
                itemHolder.tvDot.setBackgroundResource(R.drawable.circle_shape_gray);

                if(position==0){
                    itemHolder.tvTopLine.setVisibility(View.INVISIBLE);
                }else{
                    itemHolder.tvTopLine.setVisibility(View.VISIBLE);
                }

                if(position==datas.size()-1){
                    itemHolder.tvBottomLine.setVisibility(View.INVISIBLE);
                }else{
                    itemHolder.tvBottomLine.setVisibility(View.VISIBLE);
                }//底线

                // Reassigns the wb declared in the missed case.
                wb = datas.get(position);
                OrderTime = wb.OrderTime;
                if (OrderTime != null&&!OrderTime.equals("")) {
                    if (OrderTime.length() >= 5) {
                        OrderTime = OrderTime.substring(0, 5);
                    }
                    System.out.println("punchno OrderTime " + OrderTime);
                    if (OrderTime.startsWith("08")) {
                        itemHolder.tvAcceptTime_ordertime.setText("上午上班时间" + OrderTime);
                        itemHolder.tvDot.setText("上");
                    } else if (OrderTime.startsWith("12")) {
                        itemHolder.tvAcceptTime_ordertime.setText("上午下班时间" + OrderTime);
                        itemHolder.tvDot.setText("下");
                    } else if (OrderTime.startsWith("13")) {
                        itemHolder.tvAcceptTime_ordertime.setText("下午上班时间" + OrderTime);
                        itemHolder.tvDot.setText("上");
                    } else if (OrderTime.startsWith("18")) {
                        itemHolder.tvAcceptTime_ordertime.setText("下午下班时间" + OrderTime);
                        itemHolder.tvDot.setText("下");
                    } else if (OrderTime.startsWith("21")) {
                        itemHolder.tvAcceptTime_ordertime.setText("晚上加班时间" + OrderTime);
                        itemHolder.tvDot.setText("晚");

                    } else if (OrderTime.startsWith("06")) {
                        itemHolder.tvAcceptTime_ordertime.setText("晚上加班时间" + OrderTime);
                        itemHolder.tvDot.setText("晚");
                    }
                }
                break;
            case punching:
                // Open for punching: the dot turns blue and iv_punch becomes the punch trigger;
                // the network text, icons and clock were set in the holder's constructor, not
                // here.
                TraceListOnViewHolder itemHolder_on = (TraceListOnViewHolder) holder;
                itemHolder_on.tvDot.setBackgroundResource(R.drawable.circle_shape_blue);

                if (position == 0) {
                    itemHolder_on.tvTopLine.setVisibility(View.INVISIBLE);
                } else {
                    itemHolder_on.tvTopLine.setVisibility(View.VISIBLE);
                }

                if (position == datas.size() - 1) {
                    itemHolder_on.tvBottomLine.setVisibility(View.INVISIBLE);
                } else {
                    itemHolder_on.tvBottomLine.setVisibility(View.VISIBLE);
                }

                wb = datas.get(position);
                OrderTime = wb.OrderTime;

                if (OrderTime != null && !OrderTime.equals("")) {
                    if (OrderTime.length() >= 5) {
                        OrderTime = OrderTime.substring(0, 5);
                    }
                    System.out.println("punching OrderTime " + OrderTime);
                    if (OrderTime.startsWith("08")) {
                        itemHolder_on.tvAcceptTime_ordertime.setText("上午上班时间" + OrderTime);
                        itemHolder_on.tvDot.setText("上");
                    } else if (OrderTime.startsWith("12")) {
                        itemHolder_on.tvAcceptTime_ordertime.setText("上午下班时间" + OrderTime);
                        itemHolder_on.tvDot.setText("下");
                    } else if (OrderTime.startsWith("13")) {
                        itemHolder_on.tvAcceptTime_ordertime.setText("下午上班时间" + OrderTime);
                        itemHolder_on.tvDot.setText("上");
                    } else if (OrderTime.startsWith("18")) {
                        itemHolder_on.tvAcceptTime_ordertime.setText("下午下班时间" + OrderTime);
                        itemHolder_on.tvDot.setText("下");
                    } else if (OrderTime.startsWith("21")) {
                        itemHolder_on.tvAcceptTime_ordertime.setText("晚上加班时间" + OrderTime);
                        itemHolder_on.tvDot.setText("晚");
                    } else if (OrderTime.startsWith("06")) {
                        itemHolder_on.tvAcceptTime_ordertime.setText("晚上加班时间" + OrderTime);
                        itemHolder_on.tvDot.setText("晚");
                    }
                }

                // This adapter sets no tag on iv_punch, so onClick passes whatever tag the view
                // has, or -1.
                itemHolder_on.iv_punch.setOnClickListener(this);

                break;
        }
    }

    /**
     * Maps each state to its layout and holder class; the holder type chosen here must match the
     * cast in onBindViewHolder for the same state.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        System.out.println("onCreateViewHolder ");
        RecyclerView.ViewHolder holder;

        switch (viewType) {

            case punchmiss:
                holder=new TraceListMissViewHolder(mLayoutInflater.inflate(R.layout.item_punchmiss, parent, false));
                break;
            case punchno:
                holder=new TraceListOffViewHolder(mLayoutInflater.inflate(R.layout.item_punchno, parent, false));
                break;
            case punching:
                holder=new TraceListOnViewHolder(mLayoutInflater.inflate(R.layout.item_punching_in, parent, false));
                break;
            case punched:
                holder=new TraceListHadViewHolder(mLayoutInflater.inflate(R.layout.item_punched, parent, false));
                break;

            // Unknown states get an off-style holder built on the punched layout, and
            // onBindViewHolder has no case that binds them.
            default:
                holder=new TraceListOffViewHolder(mLayoutInflater.inflate(R.layout.item_punched, parent, false));
                break;
        }

        return holder;
    }

    /**
     * Replaces any earlier callback; passing null silences all row clicks.
     */
    public void setClickCallback(Callback callback) {
        mCallback = callback;
    }

    /**
     * position is the Integer tag of the clicked view, or -1, and is not necessarily the adapter
     * position.
     */
    public interface Callback {
        void click(View view, int position);
    }

    @Override
    public void onClick(View v) {

        // An Integer tag is unboxed and passed through, so tag 2 from an early-leave row after
        // index 2 gives click(v, 2); a missing or non-Integer tag gives -1.
        if(v.getTag()!=null&&v.getTag() instanceof Integer){
            if (mCallback != null) {
                mCallback.click(v, (int)v.getTag());
            }
        }else {
            if (mCallback != null) {
                mCallback.click(v, -1);
            }
        }


    }

    /**
     * Holds the views of a missed-punch row.
     */
    class TraceListMissViewHolder extends RecyclerView.ViewHolder {
        Context mContext;
        public TextView tvAcceptTime_ordertime, tvTopLine, tvBottomLine, tvDot, changeStation_patch,tvworkStation_miss;

        public TraceListMissViewHolder(View itemView) {
            super(itemView);
            mContext = itemView.getContext();
            tvAcceptTime_ordertime = (TextView) itemView.findViewById(R.id.tvAcceptTime_ordertime);
            tvTopLine = (TextView) itemView.findViewById(R.id.tvTopLine);
            tvBottomLine = (TextView) itemView.findViewById(R.id.tvBottomLine);
            tvDot = (TextView) itemView.findViewById(R.id.tvDot);
            changeStation_patch = (TextView) itemView.findViewById(R.id.changeStation_patch);
            tvworkStation_miss= (TextView) itemView.findViewById(R.id.tvworkStation_miss);//打卡状态:未打卡
        }
    }

    /**
     * Holds the views of a completed-punch row, including four status labels of which the bind
     * shows at most one, and two client-type icons.
     */
    class TraceListHadViewHolder extends RecyclerView.ViewHolder {
        Context mContext;
        public TextView tvAcceptTime,tvworkStation_ClientType, tvAcceptTime_ordertime, tvAcceptStation, tvTopLine, tvBottomLine, tvDot,changeStation, tvworkStation_nor,tvworkStation_before,tvworkStation_after,tvworkStation_miss;
        public ImageView tvworkStation_ClientType_mobile,tvworkStation_ClientType_wifi;

        public TraceListHadViewHolder(View itemView) {
            super(itemView);
            mContext = itemView.getContext();
            tvAcceptTime = (TextView) itemView.findViewById(R.id.tvAcceptTime);
            tvAcceptTime_ordertime = (TextView) itemView.findViewById(R.id.tvAcceptTime_ordertime);
            tvAcceptStation = (TextView) itemView.findViewById(R.id.tvAcceptStation);
            tvTopLine = (TextView) itemView.findViewById(R.id.tvTopLine);
            tvBottomLine = (TextView) itemView.findViewById(R.id.tvBottomLine);
            tvDot = (TextView) itemView.findViewById(R.id.tvDot);

            changeStation= (TextView) itemView.findViewById(R.id.changeStation);
            tvworkStation_nor = (TextView) itemView.findViewById(R.id.tvworkStation_nor);
            tvworkStation_before = (TextView) itemView.findViewById(R.id.tvworkStation_before);
            tvworkStation_after = (TextView) itemView.findViewById(R.id.tvworkStation_after);
            tvworkStation_miss = (TextView) itemView.findViewById(R.id.tvworkStation_miss);
            tvworkStation_ClientType = (TextView) itemView.findViewById(R.id.tvworkStation_ClientType);
            tvworkStation_ClientType_mobile = (ImageView) itemView.findViewById(R.id.tvworkStation_ClientType_mobile);
            tvworkStation_ClientType_wifi = (ImageView) itemView.findViewById(R.id.tvworkStation_ClientType_wifi);

        }
    }

    /**
     * Row for a slot not yet open; this holder class is also used for unknown states.
     */
    class TraceListOffViewHolder extends RecyclerView.ViewHolder {
        public TextView tvAcceptTime_ordertime, tvAcceptStation, tvTopLine, tvBottomLine, tvDot;

        public TraceListOffViewHolder(View itemView) {
            super(itemView);
            tvAcceptTime_ordertime = (TextView) itemView.findViewById(R.id.tvAcceptTime_ordertime);
            tvAcceptStation = (TextView) itemView.findViewById(R.id.tvAcceptStation);
            tvTopLine = (TextView) itemView.findViewById(R.id.tvTopLine);
            tvBottomLine = (TextView) itemView.findViewById(R.id.tvBottomLine);
            tvDot = (TextView) itemView.findViewById(R.id.tvDot);
        }
    }

    /**
     * Open-for-punching row. Its constructor sets the network display once from
     * TimeTraceActivity's static Net_Type and WifiNameAndMac, so a holder reused later still shows
     * the network state from when it was created.
     */
    class TraceListOnViewHolder extends RecyclerView.ViewHolder {
        Context mContext;
        public TextView tvAcceptTime_ordertime, tvAcceptStation,tvWifiName, tvTopLine, tvBottomLine, tvDot,tvNowTime;
        public ImageView iv_punch,ivwork;

        public TraceListOnViewHolder(View itemView) {
            super(itemView);
            mContext = itemView.getContext();
            tvAcceptTime_ordertime = (TextView) itemView.findViewById(R.id.tvAcceptTime_ordertime);
            tvAcceptStation = (TextView) itemView.findViewById(R.id.tvAcceptStation);
            tvWifiName = (TextView) itemView.findViewById(R.id.tvWifiName);



            tvTopLine = (TextView) itemView.findViewById(R.id.tvTopLine);
            tvBottomLine = (TextView) itemView.findViewById(R.id.tvBottomLine);
            tvDot = (TextView) itemView.findViewById(R.id.tvDot);
            tvNowTime = (TextView) itemView.findViewById(R.id.tvNowTime);

            iv_punch=(ImageView)itemView.findViewById(R.id.iv_punch);
            ivwork=(ImageView)itemView.findViewById(R.id.ivwork);
            // Shows the current time at once, because the thread's first update only arrives after
            // its first one-second sleep.
            long time = System.currentTimeMillis();
            SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
            tvNowTime.setText(format.format(time));

            // A new thread starts for every holder created and ends once its screen is destroyed.
            // mHandler is a field initializer, so it already exists when this constructor body runs.
            new TimeThread().start();//更新时间标签

            // 0:未联网 1:流量 2:WiFi
            switch (TimeTraceActivity.Net_Type){
                // Net_Type 0 and 1 both show the failed status icon and circle_selector; only WiFi
                // (2) gets the success icon, the blue selector and blue clock text. Any other
                // value leaves these views as inflated.
                case 0:
                    tvWifiName.setVisibility(View.GONE);
                    tvAcceptStation.setText("未连接网络");
                    ivwork.setBackgroundResource(R.drawable.work_status_failed);
                    iv_punch.setBackgroundResource(R.drawable.circle_selector );
                    tvNowTime.setTextColor(mContext.getResources().getColor(R.color.work_text_qing));
                    break;
                case 1:

                    tvWifiName.setVisibility(View.VISIBLE);
                    tvWifiName.setText("流量");
                    tvAcceptStation.setText("当前联网方式：");
                    ivwork.setBackgroundResource(R.drawable.work_status_failed);
                    iv_punch.setBackgroundResource(R.drawable.circle_selector );
                    tvNowTime.setTextColor(mContext.getResources().getColor(R.color.work_text_qing));
                    break;
                case 2:

                    // Only element 0 of WifiNameAndMac is read; if the array is null, the name
                    // view keeps its inflated visibility and text.
                    if(TimeTraceActivity.WifiNameAndMac!=null){
                        String name=TimeTraceActivity.WifiNameAndMac[0];
                        tvWifiName.setVisibility(View.VISIBLE);
                        tvWifiName.setText(name);  }
                    tvAcceptStation.setText("已连接WiFi：");
                    ivwork.setBackgroundResource(R.drawable.work_status_suc);
                    iv_punch.setBackgroundResource(R.drawable.circle_blue_selector );
                    tvNowTime.setTextColor(mContext.getResources().getColor(R.color.work_circle_text_blue));
                    break;
            }
        }
        /**************************获取系统时间 线程*****************************/
        public int msgKey1 = 1;
        /**
         * Wakes once a second and posts msgKey1 until the holder's activity is destroyed. The
         * actual view update happens in mHandler, not on this thread.
         */
        public class TimeThread extends Thread {
            @Override
            public void run() {
                // Sleeps one second, then posts, so the clock changes roughly once a second; an
                // interrupt is only logged and the loop carries on. The exit test runs after each
                // post, and a context that is not an Activity never ends the loop.
                do {
                    try {
                        Thread.sleep(1000);
                        Message msg = new Message();
                        msg.what = msgKey1;
                        mHandler.sendMessage(msg);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } while (!(mContext instanceof Activity && ((Activity) mContext).isDestroyed()));
            }
        }
        /**
         * The no-argument Handler binds to the looper of the thread that constructs the holder,
         * which is the thread running onCreateViewHolder, so handleMessage can touch tvNowTime
         * even though TimeThread does the posting.
         */
        @SuppressLint("HandlerLeak")
        private Handler mHandler = new Handler() {
            @Override
            public void  handleMessage(Message msg) {
                super.handleMessage(msg);

                // Only what == 1, the value of msgKey1, updates the clock; each message formats
                // the current time afresh, e.g. 14:05:09.
                switch (msg.what) {
                    case 1:
                        long time  = System.currentTimeMillis();
                        SimpleDateFormat format= new SimpleDateFormat("HH:mm:ss");
                        tvNowTime.setText(format.format(time));
                        break;
                }
            }
        };
    }

}
