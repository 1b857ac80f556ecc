/*
 * Lets the user tick order statuses in a list dialog and reports the ticked set to a listener. The
 * constructor fills the dialog's own list with SearchStatus.copy of each given status. The inner
 * adapter, the row-tap handler and the OK handler all read and flip the selected flags on that one
 * list. The adapter puts a synthetic "all" row at position 0 ahead of the statuses, and a footer
 * holds OK and Cancel; only OK calls the listener before dismissing.
 */
package com.belbenex.xenhan.activity.shipper;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belbenex.xenhan.R;
import com.belbenex.xenhan.model.search.SearchStatus;

import java.util.ArrayList;

public class SelectOrderStatusDialog extends Dialog
{
    /**
     * Working list built from SearchStatus.copy results; the adapter wraps it and its inner
     * methods read this field directly, so every toggle lands here.
     */
    ArrayList<SearchStatus> statuses = new ArrayList<SearchStatus>();
    private StatusAdapter adapter;
    private SelectOrderStatusDialogListener listener;

    public interface SelectOrderStatusDialogListener
    {
        void didDismissWithStatuses(ArrayList<SearchStatus> statuses);
    }

    public SelectOrderStatusDialog(Context context, ArrayList<SearchStatus> statuses, SelectOrderStatusDialogListener listener)
    {
        super(context);

        for (SearchStatus s : statuses)
        {
            this.statuses.add(SearchStatus.copy(s));
        }

        adapter = new StatusAdapter(context, this.statuses);
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Must come before setContentView, because a window feature cannot be requested once
        // content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.dialog_choose_order_statuses);

        // Applied after the content is set so the dialog spans the screen width while its height
        // follows the list.
        getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        ListView listView = (ListView) findViewById(R.id.listView);

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View footer = inflater.inflate(R.layout.footer_ok, null,false);

        listView.addFooterView(footer);

        listView.setAdapter(adapter);

        footer.findViewById(R.id.okBtn).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Counts the ticked statuses; e.g. three statuses with none ticked gives 0, so the
                // block below ticks all three before reporting.
                int selectedCount = 0;

                for (SearchStatus s : statuses)
                {
                    if (s.selected)
                    {
                        selectedCount += 1;
                    }
                }

                // nothing chosen means all statuses
                if (selectedCount == 0)
                {
                    for (SearchStatus s : statuses)
                    {
                        s.selected = true;
                    }
                }

                // The listener receives the dialog's own list, not the list passed to the
                // constructor.
                listener.didDismissWithStatuses(statuses);
                dismiss();
            }
        });

        footer.findViewById(R.id.cancelBtn).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Closes without calling the listener, so no selection is reported back.
                dismiss();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
            {
                // The footer comes after the adapter's rows, so tapping it gives i ==
                // adapter.getCount(); this check turns that tap into a no-op and leaves the footer
                // to its own buttons.
                if (i<0 || i>=adapter.getCount())
                {
                    return;
                }

                // Row 0 is the "all" row, which getItem maps to null, so it toggles every status
                // instead of one.
                if (i == 0)
                {
                    adapter.selectOrDeselectAll();
                }else {
                    // For i of 1 and up, getItem returns statuses.get(i - 1); e.g. i = 2 flips the
                    // second status, and the redraw also refreshes the "all" row's icon.
                    SearchStatus status = adapter.getItem(i);
                    status.selected = !status.selected;
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    public class StatusAdapter extends ArrayAdapter<SearchStatus>
    {
        public StatusAdapter(Context context, ArrayList<SearchStatus> statuses)
        {
            super(context, 0, statuses);
        }

        /**
         * Flips the statuses as a group: with 2 of 3 ticked it ticks all three, and a second call
         * then clears all three.
         */
        public void selectOrDeselectAll()
        {
            if (isAllSelected())
            {
                for (SearchStatus s : statuses)
                {
                    s.selected = false;
                }
            }else {
                for (SearchStatus s : statuses)
                {
                    s.selected = true;
                }
            }

            adapter.notifyDataSetChanged();
        }

        // position 0 is the "all" row, statuses follow it
        @Override
        public int getCount()
        {
            // A null or empty list yields 0 rows, so not even the "all" row shows; 4 statuses give
            // 5 rows.
            return statuses!=null&&statuses.size()>0? statuses.size()+1:0;
        }

        @Override
        public SearchStatus getItem(int position)
        {
            // Position 0 and anything past the last status map to null; any other position p maps
            // to statuses.get(p - 1).
            return statuses!=null&&position>0&&position<=statuses.size() ? statuses.get(position-1):null;
        }

        /**
         * A null or empty list counts as all selected, because no unticked status is found.
         */
        public boolean isAllSelected()
        {
            if (statuses!=null)
            {
                for (SearchStatus s : statuses)
                {
                    if (!s.selected)
                    {
                        return false;
                    }
                }

                return true;
            }

            return true;
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent)
        {
            // Rows are recycled, so both branches below set the text and the icon to overwrite
            // whatever the row showed last.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_status, parent, false);
            }

            if (position == 0)
            {
                TextView tvTitle = (TextView) convertView.findViewById(R.id.textView);
                tvTitle.setText(getContext().getResources().getString(R.string.all));

                ImageView imageView = (ImageView) convertView.findViewById(R.id.imageView);

                // The "all" row is checked only when every status is ticked, so it follows each
                // single toggle.
                if (isAllSelected())
                {
                    imageView.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_status_checked));
                }else {
                    imageView.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_status_unchecked));
                }
            }else {
                SearchStatus status = getItem(position);

                TextView tvTitle = (TextView) convertView.findViewById(R.id.textView);
                tvTitle.setText(status.toString(getContext()));

                ImageView imageView = (ImageView) convertView.findViewById(R.id.imageView);

                if (status.selected)
                {
                    imageView.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_status_checked));
                }else {
                    imageView.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_status_unchecked));
                }
            }

            return convertView;
        }
    }
}
