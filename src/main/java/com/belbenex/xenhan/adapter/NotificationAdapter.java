/*
 * Lists the user's notifications, each with an icon chosen by notification type, and reports row
 * clicks by adapter position. The rows live in a NotificationArrayList. refreshNoti replaces them
 * all. addMoreNoti either fills an empty list or merges new entries and announces the exact
 * removed and inserted ranges. getMinId and getDataNoti read the stored rows for the caller, for
 * example to page further or to act on a clicked item.
 */
package com.belbenex.xenhan.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belbenex.xenhan.R;
import com.belbenex.xenhan.model.DataNoti;
import com.belbenex.xenhan.model.Notification;
import com.belbenex.xenhan.model.dao.InsertionRange;
import com.belbenex.xenhan.model.daomodels.NotificationArrayList;

import java.util.HashMap;
import java.util.List;

public class NotificationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface NotificationAdapterListener {
        void onItemClick(int position);
    }
    /**
     * Static and built lazily on first bind, so all adapter instances share one map. Keys are
     * lowercase and trimmed.
     */
    private static HashMap<String, Integer> nofIcons = null;
    private NotificationArrayList listNoti;
    private NotificationAdapterListener listener;
    public NotificationAdapter(NotificationAdapterListener _listener) {
        listNoti = new NotificationArrayList();
        listener = _listener;
    }

    public void addMoreNoti(List<Notification> _listNoti) {
        // A null or empty batch changes nothing and sends no notification.
        if (_listNoti == null || _listNoti.size() <= 0) {
            return;
        }
        if (listNoti.size() == 0) {
            listNoti.addAll(_listNoti);
            this.notifyDataSetChanged();
        } else {

            // a location of -1 means the range is empty
            InsertionRange retVal = listNoti.insertNotifications(_listNoti);
            // Removals are announced before insertions, matching the order of the two ranges
            // returned by the merge.
            if (retVal.removedRange != null && retVal.removedRange.location != -1) {
                this.notifyItemRangeRemoved(retVal.removedRange.location,retVal.removedRange.length);
            }

            if (retVal.insertedRange != null && retVal.insertedRange.location != -1) {
                this.notifyItemRangeInserted(retVal.insertedRange.location, retVal.insertedRange.length);
            }
        }
    }

    public void refreshNoti(List<Notification> _listNoti) {
        // An empty or null list leaves the adapter empty, and the view is still refreshed.
        listNoti.clear();
        if (_listNoti != null && _listNoti.size() > 0) {
            listNoti.addAll(_listNoti);
        }
        this.notifyDataSetChanged();
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.row_notification, parent, false);

        return new NotificationHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof NotificationHolder) {
            NotificationHolder tmpHolder = (NotificationHolder) holder;
            this.setRowData(tmpHolder, position);
        }
    }

    public void setRowData(NotificationHolder holder, int position) {
        holder.setPosition(position);
        if (nofIcons == null) {
            nofIcons = new HashMap<>();
            nofIcons.put("NewOrder".toLowerCase().trim(), R.drawable.ic_nof_01);
            nofIcons.put("EditOrder".toLowerCase().trim(), R.drawable.ic_nof_01);
            nofIcons.put("ShipperUpdateLocation".toLowerCase().trim(), R.drawable.ic_nof_01);
            nofIcons.put("BidOrder".toLowerCase().trim(), R.drawable.ic_nof_01);
            nofIcons.put("biddingOrder".toLowerCase().trim(), R.drawable.ic_nof_01);
            nofIcons.put("ChooseShipper".toLowerCase().trim(), R.drawable.ic_nof_03);
            nofIcons.put("MerchantCancelOrder".toLowerCase().trim(), R.drawable.ic_nof_02);
            nofIcons.put("ShipperCancelOrder".toLowerCase().trim(), R.drawable.ic_nof_02);
            nofIcons.put("ReturnOrder".toLowerCase().trim(), R.drawable.ic_nof_02);
            nofIcons.put("DropoffOrder".toLowerCase().trim(), R.drawable.ic_nof_04);
            nofIcons.put("RateUser".toLowerCase().trim(), R.drawable.ic_nof_default);
        }
        Notification noti = listNoti.get(position);
        holder.message.setText(noti.getMessage().trim());

        Integer nofIcon = R.drawable.ic_nof_default;
        // Types are trimmed and lowercased before lookup. For example, " DropoffOrder" matches the
        // key "dropofforder" and gets ic_nof_04. A null or unknown type keeps the default icon.
        if (noti.getType() != null && nofIcons.containsKey(noti.getType().trim().toLowerCase())) {
            nofIcon = nofIcons.get(noti.getType().trim().toLowerCase());
        }
        holder.nofIconImageView.setImageResource(nofIcon);

    }

    @Override
    public int getItemCount() {
        return listNoti.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Each position gets its own view type. A holder is therefore only recycled for the same
        // position, although every type inflates the same layout.
        return position;
    }

    public long getMinId() {
        // Returns the id of the last row, or 0 when the list is empty.
        long retVal = 0;
        if (listNoti.size() > 0) {
            Notification noti = listNoti.get(listNoti.size() - 1);
            retVal = noti.getNotificationId();
        }
        return retVal;
    }
    /**
     * The click reports the row's current adapter position, which follows inserts and removals
     * made since the last bind.
     */
    class NotificationHolder extends RecyclerView.ViewHolder {
        private int position;
        private TextView message;
        private ImageView nofIconImageView;
        public NotificationHolder(View itemView) {
            super(itemView);
            this.message = (TextView) itemView.findViewById(R.id.notificationTextView);
            this.nofIconImageView = (ImageView) itemView.findViewById(R.id.nofIconImageView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicks are skipped while the row has no adapter position, such as during its
                    // removal.
                    if (getAdapterPosition() != RecyclerView.NO_POSITION)
                        listener.onItemClick(getAdapterPosition());
                }
            });
        }
        public void setPosition(int position) {
            this.position = position;
        }
    }

    public DataNoti getDataNoti(int position) {
        // Returns null when the position is past the end or the stored entry is null.
        if (listNoti.size() > position && listNoti.get(position) != null) {
            return listNoti.get(position).getDataNoti();
        }
        return null;
    }

}
