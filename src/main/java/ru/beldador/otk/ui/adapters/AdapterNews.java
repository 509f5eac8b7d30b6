/*
 * Shows News items as rows with a title, a reformatted timestamp and an image. getView reuses rows
 * through a tagged ViewHolder and treats each item's body as a timestamp, rewriting it in place to
 * a space-separated form. It then loads the photo URL with Picasso or falls back to the app icon.
 * Because the body is overwritten, the items in the list are changed as their rows are displayed.
 */
package ru.beldador.otk.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import ru.beldador.otk.R;
import ru.beldador.otk.data.network.types.News;

public class AdapterNews extends ArrayAdapter<News> {
    static class ViewHolder {
        protected TextView title;
        protected TextView date;
        protected ImageView photo;
    }

    private final Context context;
    private final List<News> list;

    public AdapterNews(Context context, List<News> list) {
        super(context, R.layout.listitem_news, list);
        this.context = context;
        this.list = list;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.listitem_news, null);
            holder = new ViewHolder();
            holder.title = convertView.findViewById(R.id.listitem_device_title);
            holder.date = convertView.findViewById(R.id.listitem_device_date);
            holder.photo = convertView.findViewById(R.id.listitem_news_image);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        News news = list.get(position);
        holder.title.setText(news.getTitle());


        // The body field carries a timestamp: a value shaped yyyy-MM-dd'T'HH:mm:ss comes out as
        // yyyy-MM-dd HH:mm:ss, with the T turned into a space.
        String dateStr = news.getBody();
        // The parse and format objects are created anew on every bind rather than shared between
        // calls.
        SimpleDateFormat curFormater = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        Date dateObj = null;
        try {
            dateObj = curFormater.parse(dateStr);
            SimpleDateFormat postFormater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            dateStr = postFormater.format(dateObj);
            // Writing the result back means the next bind of this item finds no T, so parsing
            // fails, the exception is printed and the already reformatted body is shown as it is.
            news.setBody(dateStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        holder.date.setText(news.getBody());
        // A URL of length 0 or 1 counts as absent; the icon is set explicitly so a recycled row
        // does not keep the previous item's picture.
        if (news.getPhoto_url() != null && news.getPhoto_url().length()>1) {
            Picasso.with(context).load(news.getPhoto_url()).into(holder.photo);
        } else {
            holder.photo.setImageResource(R.drawable.icon);
        }

        return convertView;
    }




}
