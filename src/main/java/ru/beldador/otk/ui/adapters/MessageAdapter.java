/*
 * Renders chat messages, picking an incoming or outgoing bubble layout for each message and
 * optionally showing a download button. The constructor obtains the shared FullDataManager.
 * getView builds a fresh view on every call without reusing convertView and fills in text, user
 * and time. It wires the button so that a tap posts a load-start event on the bus and then asks
 * the data manager to download the message's file URL.
 */
package ru.beldador.otk.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import ru.beldador.otk.R;
import ru.beldador.otk.data.managers.FullDataManager;
import ru.beldador.otk.utils.BusProvider;
import ru.beldador.otk.utils.ChatMessage;

public class MessageAdapter extends ArrayAdapter<ChatMessage> {

    private final List<ChatMessage> messages;
    private final Context context;
    private FullDataManager mDataManager;




    public MessageAdapter(Context context, List<ChatMessage> objects) {
        super(context, R.layout.item_in_message, objects);
        this.context = context;
        this.messages = objects;
        // If getInstance throws either checked exception, the trace is printed and mDataManager
        // stays null, leaving the download click with no manager to call.
        try {
            this.mDataManager = FullDataManager.getInstance();
        } catch (NoSuchAlgorithmException | KeyManagementException e) {
            e.printStackTrace();
        }

    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final ChatMessage chatMessage = messages.get(position);

        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View view;

        // Only a user id of exactly "1" selects the incoming layout; any other value, including
        // null, selects the outgoing one.
        if ("1".equals(chatMessage.getMessageUserId())) view = layoutInflater.inflate(R.layout.item_in_message, null);
        else view = layoutInflater.inflate(R.layout.item_out_message, null);

        ViewHolder holder = new ViewHolder(view);
        view.setTag(holder);

        // Hidden by default; it becomes visible only when the download URL is non-blank after
        // trimming.
        holder.downloadFile.setVisibility(View.GONE);
        if (chatMessage.getDownloadUrl().trim().equals("")) {
            // skip
        } else {
            holder.downloadFile.setVisibility(View.VISIBLE);
            holder.downloadFile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The load-start event goes out on the bus before the download request is
                    // issued, and the URL is trimmed again here just as in the visibility check.
                    BusProvider.INSTANCE.getInstance().post(new BusProvider.EventLoadStart());
                    mDataManager.downloadsFile(chatMessage.getDownloadUrl().trim());
                }
            });
        }


        holder.messageText.setText(chatMessage.getMessageText());
        holder.messageUser.setText(chatMessage.getMessageUser());
        holder.messageTime.setText(chatMessage.getMessageTime());


        return view;
    }

    /**
     * Alternates 0 and 1 by position parity, independent of which layout getView chose; the count
     * of 2 below has to cover every value returned here.
     */
    @Override
    public int getItemViewType(int position) {
        // return the views type
        return  position % 2;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Looks up the four subviews in whichever bubble layout was inflated, so both layouts need
     * these ids.
     */
    private class ViewHolder{

        protected TextView messageText;
        protected TextView messageUser;
        protected TextView messageTime;
        protected ImageButton downloadFile;

        public ViewHolder(View v){
            messageText = v.findViewById(R.id.message_text);
            messageUser = v.findViewById(R.id.message_user);
            messageTime = v.findViewById(R.id.message_time);
            downloadFile = v.findViewById(R.id.download_btn);
        }

    }
}
