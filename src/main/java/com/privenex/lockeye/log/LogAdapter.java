package com.privenex.lockeye.log;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.privenex.lockeye.types.AlarmState;
import com.privenex.lockeye.config.ConfigHolder;
import com.privenex.lockeye.util.LogFormatter;
import com.privenex.lockeye2.R;
import com.privenex.taflib.helpers.IntentUtils;
import com.privenex.taflib.helpers.ThemeUtils;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.List;

/**
 * List adapter that renders one row per alarm log entry.
 */
public class LogAdapter extends ArrayAdapter<ConfigHolder> {
    public static String TAG = LogAdapter.class.getSimpleName();

    public static int MODE_NORMAL = 0;
    public static int MODE_COMPACT = 1;

    private Context context;
    /**
     * Held weakly so the adapter does not keep a destroyed activity alive.
     */
    private WeakReference<Activity> activityRef;
    private int mode;


    public LogAdapter(Activity activity) {
        // The adapter starts empty; rows are added through replaceItems.
        super(activity.getApplicationContext(), 0);
        activityRef = new WeakReference<Activity>(activity);
        this.context = activity.getApplicationContext();
        this.mode = MODE_NORMAL;
    }

    static class ViewHolder {
        public TextView dateView;
        public TextView timeView;
        public TextView eventView;

        public ImageView iconView;
        public ImageButton photoButton;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The ListView asks us to derive a view at 'position', because
        // it wants to display that view on the screen. But, rather than
        // creating a brand new view, we check to see if there's an old
        // view ('convertView') that we can re-use instead.
        View rowView = convertView;

        Activity activity = activityRef.get();

        // Once the activity is gone, a blank placeholder view is returned instead of a row.
        if (activity == null) {
            return new View(context);
        }
        

        // If not, we inflate a new one from scratch...
        if (rowView == null) {
            // Get the LayoutInflater.
            LayoutInflater inflater = (LayoutInflater) activity.
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Inflate the view from R.layout.list_item_log
            rowView = inflater.inflate(R.layout.list_item_log, parent, false);

            // Set up the ViewHolder.
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.dateView = (TextView) rowView.findViewById(R.id.date);
            viewHolder.timeView = (TextView) rowView.findViewById(R.id.time);
            viewHolder.eventView = (TextView) rowView.findViewById(R.id.event);
            viewHolder.iconView = (ImageView)rowView.findViewById(R.id.alarm_icon);
            viewHolder.photoButton = (ImageButton)rowView.findViewById(R.id.photo_icon);


            // The listener is attached only once, when the row is inflated. It reads the photo
            // path from the button tag, so the tag must be set before the button is enabled.
            viewHolder.photoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag is set only on rows that have a photo; disabled buttons are never
                    // clicked.
                    Uri uri = Uri.parse((String)v.getTag());
                    IntentUtils.openImage(activity, uri);
                }
            });


            rowView.setTag(viewHolder);
        }

        // Now that we've guaranteed that we have a view to work with, we cast
        // it from a generic View to a concrete ViewHolder so we can use our
        // special-purpose methods and fields.  This is much faster than calling
        // findViewById() on every view every time. This is the "view holder
        // pattern", a common Android performance optimization.
        ViewHolder holder = (ViewHolder) rowView.getTag();

        // Fetch the alarm from our collection of alarms at 'position'
        // (where 'position' is the index in the list, which starts at 0).
        ConfigHolder entry = getItem(position);



        Calendar date = entry.getAlarm().getAlarmDate();
        holder.dateView.setText(LogFormatter.formatDate(context, date));
        holder.timeView.setText(LogFormatter.formatTime(context, date));
        // This generic event name is replaced below for ALARM and CANCELLED events.
        holder.eventView.setText(LogFormatter.getEventName(context, entry.getAlarm().getEvent()));


        // Theme colors and tinted icons are resolved on every bind; this costs time on each row
        // but keeps the rows in step with the current theme.
        int alarmTintColor = ThemeUtils.getThemeColor(activity,
                R.attr.tintLogAlarm);

        int cancelledTintColor = ThemeUtils.getThemeColor(activity,
                R.attr.tintLogAlarmCancelled);


        int hasPhotoTintColor = ThemeUtils.getThemeColor(activity,
                R.attr.tintLogPhotoEnabled);

        int noPhotoTintColor = ThemeUtils.getThemeColor(activity,
                R.attr.tintLogPhotoDisabled);


        Drawable alarmIcon = com.privenex.lockeye.util.ThemeUtils.tintedDrawable(activity, R.drawable.ic_log_alarm, alarmTintColor);
        Drawable cancelledIcon = com.privenex.lockeye.util.ThemeUtils.tintedDrawable(activity, R.drawable.ic_log_alarm, cancelledTintColor);
        Drawable hasPhotoIcon = com.privenex.lockeye.util.ThemeUtils.tintedDrawable(activity, R.drawable.ic_log_photo, hasPhotoTintColor);
        Drawable noPhotoIcon = com.privenex.lockeye.util.ThemeUtils.tintedDrawable(activity, R.drawable.ic_log_photo, noPhotoTintColor);


        // Any other state shows no icon.
        if (entry.getAlarm().getEvent() == AlarmState.ALARM) {
            holder.iconView.setImageDrawable(alarmIcon);
            holder.eventView.setText(context.getResources().getText(R.string.uiLog_event_alarm));
        } else if (entry.getAlarm().getEvent() == AlarmState.CANCELLED) {
            holder.iconView.setImageDrawable(cancelledIcon);
            holder.eventView.setText(context.getResources().getText(R.string.uiLog_event_Canceled));
        } else {
            holder.iconView.setImageDrawable(null);
        }



        // Photo button icons
        if (entry.getAlarm().getPhotoPath().isEmpty()) {
            holder.photoButton.setImageDrawable(noPhotoIcon);
            holder.photoButton.setEnabled(false);
        }
        else {
            holder.photoButton.setImageDrawable(hasPhotoIcon);
            holder.photoButton.setEnabled(true);
            holder.photoButton.setTag(entry.getAlarm().getPhotoPath());
        }



        // Return the completed view to render on screen
        return rowView;
    }

    /**
     * A null list simply leaves the adapter empty.
     */
    public void replaceItems(List<ConfigHolder> items) {
        clear();

        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                add(items.get(i));
            }
        }
    }
}
