/*
 * Builds one row per patient from a list of string maps, writing name, phone, age, sex, state,
 * service start time and service level into the row's views. The link-man id, head image URL and
 * chat account are also written into text views of the row, so the row itself holds them. The
 * service-level code picks an icon. The next report time becomes a count of days from today, and
 * the range that count falls in sets its text colour. The head image loads through Picasso with a
 * placeholder, and a separate static helper fetches a bitmap over HTTP.
 */
package com.alvavia.lifecareexpertapp.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.alvavia.lifecareexpertapp.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * 我的患者列表Adapter
 */
public class MyPatientListAdatper extends BaseAdapter
{
    private Context context;
    private LayoutInflater inflater;
    private List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
    private List<String> imgurl = new ArrayList<String>();

    public MyPatientListAdatper(Context context, List<HashMap<String, String>> list)
    {
        super();
        this.context = context;
        this.list = list;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount()
    {
        return list.size();
    }

    @Override
    public Object getItem(int position)
    {
        return position;
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // Each call inflates a new row, so colours, icons and the day label always start from the
        // layout's defaults.
        convertView = inflater.inflate(R.layout.my_patient_item, null);
        TextView patient_name = (TextView) convertView.findViewById(R.id.patient_name);
        TextView patient_age = (TextView) convertView.findViewById(R.id.patient_age);
        TextView patient_sex = (TextView) convertView.findViewById(R.id.patient_sex);
        TextView patient_State = (TextView) convertView.findViewById(R.id.patient_state);
        TextView binding_time = (TextView) convertView.findViewById(R.id.binding_time);
        TextView patient_phone = (TextView) convertView.findViewById(R.id.patient_phones);
        ImageView serve_lev = (ImageView) convertView.findViewById(R.id.serve_lev);
        TextView tv_serve_lev = (TextView) convertView.findViewById(R.id.tv_serve_lev);

        TextView patientId = (TextView) convertView.findViewById(R.id.patient_id);
        TextView imgPath = (TextView) convertView.findViewById(R.id.patient_img_url);
        TextView next_report_time = (TextView) convertView.findViewById(R.id.next_report_time);
        TextView tv_openIMAccount = (TextView) convertView.findViewById(R.id.tv_openIMAccount);
        TextView tv_day = (TextView) convertView.findViewById(R.id.tv_day);

        tv_openIMAccount.setText(list.get(position).get("openIMAccount"));
        patient_name.setText(list.get(position).get("userName"));
        patient_phone.setText(list.get(position).get("mobilePhone"));
        patient_age.setText(list.get(position).get("age"));
        patient_sex.setText(list.get(position).get("sex"));
        patient_State.setText(list.get(position).get("patientStat"));
        binding_time.setText(list.get(position).get("servStartTime"));
        ImageView patient_img_head = (ImageView) convertView.findViewById(R.id.patient_img);
        // The patient id and the head image URL are stored as text in the row as well as being
        // used for the image load below.
        patientId.setText(list.get(position).get("LinkManId"));
        imgPath.setText(list.get(position).get("headImageUrl"));

        tv_serve_lev.setText(list.get(position).get("servLevel"));
        // Codes "01", "02" and "03" select the advanced, intermediate and primary icons. Any other
        // code sets no background and leaves the layout default.
        String lev = list.get(position).get("servLevel");
        if (lev.equals("01"))
        {
            serve_lev.setBackgroundResource(R.drawable.ico_lev_advanced);
        }
        else if (lev.equals("02"))
        {
            serve_lev.setBackgroundResource(R.drawable.ico_lev_intermediate);
        }
        else if (lev.equals("03"))
        {
            serve_lev.setBackgroundResource(R.drawable.ico_lev_primary);
        }

        String nextReportTime = list.get(position).get("nextReportTime");
        if (nextReportTime != null && !"".equals(nextReportTime))
        {
            // Only the first eight characters are used, so nextReportTime must begin with a date
            // in yyyyMMdd form. A shorter string throws StringIndexOutOfBoundsException.
            String reportDay = nextReportTime.substring(0, 8);

            Date date = new Date();
            // Today is formatted and then parsed again with the same pattern, which drops the time
            // of day so it lines up with the parsed report day.
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
            String nowtime = format.format(date);
            Long millis = null;
            try
            {
                // Both dates parse to the start of their day in the default time zone, so the
                // millisecond gap divided down below gives days. For example, 172800000 / 1000 /
                // 60 / 60 / 24 = 2. The hours are rounded to days, as a day across a clock change
                // has 23 or 25 hours.
                millis = format.parse(reportDay).getTime() - format.parse(nowtime).getTime();
            }
            catch (ParseException e)
            {
                e.printStackTrace();
            }
            Long seconds = millis / 1000;
            Long minutes = seconds / 60;
            Long hours = minutes / 60;
            Long days = Math.round(hours / 24.0);
            // The Long is turned into an int through its string form; a day count fits in an int.
            int daysLeft = Integer.valueOf(days.toString());
            next_report_time.setText(daysLeft + "");
            // The ranges are below 0 (red), 0 to 2, 3 to 5, and above 5, each with its own colour,
            // so every integer falls into exactly one branch.
            if (daysLeft < 0)
            {
                next_report_time.setTextColor(Color.parseColor("#ff0000"));
            }

            else if (daysLeft >= 0 && daysLeft <= 2)
            {
                next_report_time.setTextColor(Color.parseColor("#f98f1e"));

                Locale locale = Locale.getDefault();
                String language = locale.getLanguage();
                String country = (locale.getCountry()).toLowerCase();
                // Only for a US locale with a count of 0 or 1 is tv_day set to the dayes string;
                // in every other case it keeps its layout text.
                if ("us".equals(country))
                {
                    if (daysLeft == 1 || daysLeft == 0)
                    {
                        tv_day.setText(context.getResources().getString(R.string.dayes));
                    }
                }

            }
            else if (daysLeft >= 3 && daysLeft <= 5)
            {
                next_report_time.setTextColor(Color.parseColor("#3d8cd3"));
            }
            else if (daysLeft > 5)
            {
                next_report_time.setTextColor(Color.parseColor("#3dd379"));
            }
        }

        try
        {
            // Picasso shows patient_img until the URL loads. Any exception thrown while starting
            // the load is caught, so the row is still returned.
            Picasso.with(context).load(list.get(position).get("headImageUrl"))
                    .placeholder(R.drawable.patient_img).into(patient_img_head);
        }
        catch (Exception e)
        {
        }

        return convertView;
    }

    /**
     * Downloads the image at url and decodes it into a Bitmap. It returns null if an IOException
     * is caught or if the data does not decode. The call blocks the calling thread while it
     * connects and reads.
     */
    public static Bitmap getHttpBitmap1(String url)
    {

        URL myFileUrl = null;
        Bitmap bitmap = null;
        try
        {
            myFileUrl = new URL(url);
        }
        catch (MalformedURLException e)
        {
            e.printStackTrace();
        }
        try
        {
            HttpURLConnection conn = (HttpURLConnection) myFileUrl.openConnection();
            // For HttpURLConnection a connect timeout of 0 means wait with no limit.
            conn.setConnectTimeout(0);
            conn.setDoInput(true);
            conn.connect();
            InputStream is = conn.getInputStream();
            // BitmapFactory.decodeStream returns null when the stream does not hold a decodable
            // image.
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        return bitmap;
    }

}
