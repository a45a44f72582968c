/*
 * Feeds a RecyclerView with text menu entries, each shown with an icon and opening a screen or
 * action when tapped. setMenuList installs the list and redraws the rows. Each holder reads its
 * label at bind time and keeps it in data, and both the icon and the click action are chosen by
 * exact match on that label. The adapter's context field is filled in by each holder's constructor
 * from its item view, and clicks then use it to start activities.
 */
package com.garnevio;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.FacebookSdk;
import com.freshchat.consumer.sdk.FaqOptions;
import com.freshchat.consumer.sdk.Freshchat;
import com.freshchat.consumer.sdk.exception.MethodNotAllowedException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

class MenuAdapter extends RecyclerView.Adapter {

    /**
     * The adapter never sets this itself; it is assigned whenever a holder is created, so it stays
     * null until the first onCreateViewHolder.
     */
    private Context context;
    private List<String> menuList;

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every row uses the menu_item layout; viewType is not consulted.
        return new MenuAdapter.MenuViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.menu_item,parent,false));
    }

    /**
     * The adapter is declared with the raw ViewHolder type, so this cast depends on
     * onCreateViewHolder producing only MenuViewHolder.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((MenuViewHolder) holder).bindView(position);
    }

    @Override
    public int getItemCount() {
        // A list that was never set counts as empty, so no rows are bound.
        return (menuList == null) ? 0 : menuList.size();
    }

    @Override
    public long getItemId(int position) {
        // Keeps the RecyclerView default of NO_ID, so no stable ids are provided.
        return super.getItemId(position);
    }

    void setMenuList(List<String> menuList)
    {
        this.menuList = menuList;
        // Redraws every row. The list reference is stored as given, not copied.
        notifyDataSetChanged();
    }

    class MenuViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        ImageView imageView;
        TextView textView;
        /**
         * Label of the bound row, set in bindView and read by onClick, so a click acts on the
         * row's current label.
         */
        String data;

        MenuViewHolder(@NonNull View itemView) {
            super(itemView);
            context = itemView.getContext();
            imageView = itemView.findViewById(R.id.menuImage);
            textView = itemView.findViewById(R.id.menuText);
            itemView.setOnClickListener(this);
        }

        void bindView(int position)
        {
            data = menuList.get(position);
            textView.setText(data);
            // Matching is exact and case-sensitive. A label outside these six leaves the image
            // view's icon as it was.
            switch(data)
            {
                case "Bookings":
                    imageView.setImageResource(R.drawable.bookings_icon);
                    break;
                case "Payments":
                    imageView.setImageResource(R.drawable.payments_icon);
                    break;
                case "Support":
                    imageView.setImageResource(R.drawable.support_icon);
                    break;
                case "Refer":
                    imageView.setImageResource(R.drawable.refer_icon);
                    break;
                case "Settings":
                    imageView.setImageResource(R.drawable.settings_icon);
                    break;
                case "D4M Care":
                    imageView.setImageResource(R.drawable.insurance_icon);
                    break;
            }
        }


        @Override
        public void onClick(View v) {
            // Bookings, Payments, Settings and D4M Care each start one activity from the stored
            // context. Support opens Freshchat FAQs, and Refer opens a share chooser.
            switch(data)
            {
                case "Bookings":
                    Intent bookIntent = new Intent(context,BookingActivity.class);
                    context.startActivity(bookIntent);
                    break;
                case "Support":
                    // Unlike the help screen, support opened from the menu is tagged with the
                    // fixed booking values General and Support.
                    Map<String,String> userMeta = new HashMap<String, String>();
                    userMeta.put("userLoginType","Android");
                    userMeta.put("bookingID","General");
                    userMeta.put("bookingType","Support");
                    FaqOptions faqOptions = new FaqOptions()
                            .showFaqCategoriesAsGrid(true)
                            .showContactUsOnAppBar(false)
                            .showContactUsOnFaqScreens(true)
                            .showContactUsOnFaqNotHelpful(false);
                    // A MethodNotAllowedException is only printed, and the FAQ screen still opens.
                    try {
                        Freshchat.getInstance(FacebookSdk.getApplicationContext()).setUserProperties(userMeta);
                    } catch (MethodNotAllowedException e) {
                        e.printStackTrace();
                    }
                    Freshchat.showFAQs(FacebookSdk.getApplicationContext(), faqOptions);
                    break;

                case "Payments":
                    Intent intent = new Intent(context,PaymentActivity.class);
                    context.startActivity(intent);
                    break;

                case "Refer":
                    // A plain-text ACTION_SEND is wrapped in a chooser titled Refer via, so the
                    // user picks the app to share with.
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(Intent.EXTRA_TEXT, "Hey there! I just downloaded the GarneVio app. It lets me find drivers around me anytime, to drive me anywhere. To take care of your daily driver hiring problems download GarneVio today: https://www.garnevio.com/download");
                    context.startActivity(Intent.createChooser(shareIntent,"Refer via"));
                    break;

                case "Settings":
                    Intent settings = new Intent(context,AccountSettingsActivity.class);
                    context.startActivity(settings);
                    break;

                case "D4M Care":
                    Intent insuranceIntent = new Intent(context,InsuranceActivity.class);
                    context.startActivity(insuranceIntent);
                    break;
            }
        }
    }
}
