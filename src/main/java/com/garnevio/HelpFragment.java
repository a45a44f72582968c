/*
 * Shows a help screen with two buttons that open the Freshchat SDK: one starts a chat conversation
 * and the other opens the FAQ list. Before opening either screen, each click sends user properties
 * to Freshchat. These are a fixed login type plus, when the host activity is one of four booking
 * screens, that screen's static bookID and a booking state label. The host is read from
 * parentActivity, which onAttach stores before the view is built, so the instanceof chain picks
 * the metadata for whichever booking screen holds this fragment.
 */
package com.garnevio;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.facebook.FacebookSdk;
import com.freshchat.consumer.sdk.FaqOptions;
import com.freshchat.consumer.sdk.Freshchat;
import com.freshchat.consumer.sdk.exception.MethodNotAllowedException;

import java.util.HashMap;
import java.util.Map;

public class HelpFragment extends Fragment {

    /**
     * Host activity captured in onAttach. Both click handlers read it to choose the booking
     * metadata, and the chat handler also uses it as the screen to open the conversation from.
     */
    private FragmentActivity parentActivity;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.fragment_help,container,false);

        Button chat = view.findViewById(R.id.chatButton);
        Button faq = view.findViewById(R.id.faqButton);

        chat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The map is rebuilt on every click, so bookID is read at click time rather than
                // when the view was created.
                Map<String,String> userMeta = new HashMap<String, String>();
                userMeta.put("userLoginType","Android");
                // At most one branch matches. On any other host the map holds only the login type,
                // e.g. {userLoginType=Android}.
                if(parentActivity instanceof BookingCancelledActivity)
                {
                    userMeta.put("bookingID", BookingCancelledActivity.bookID);
                    userMeta.put("bookingType","Cancelled");
                }
                else if (parentActivity instanceof BookingCompletedActivity)
                {
                    userMeta.put("bookingID", BookingCompletedActivity.bookID);
                    userMeta.put("bookingType","Completed");
                }
                else if (parentActivity instanceof BookingConfirmedActivity)
                {
                    userMeta.put("bookingID", BookingConfirmedActivity.bookID);
                    userMeta.put("bookingType","Confirmed");
                }
                else if (parentActivity instanceof  BookingPendingActivity)
                {
                    userMeta.put("bookingID", BookingPendingActivity.bookID);
                    userMeta.put("bookingType","Pending");
                }

                // A MethodNotAllowedException is only printed, so the conversation screen still
                // opens even when the properties were not set.
                try {
                    Freshchat.getInstance(FacebookSdk.getApplicationContext()).setUserProperties(userMeta);
                } catch (MethodNotAllowedException e) {
                    e.printStackTrace();
                }
                Freshchat.showConversations(parentActivity);
            }
        });

        faq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The metadata is the same as for the chat button, so both routes tag the user
                // identically.
                Map<String,String> userMeta = new HashMap<String, String>();
                userMeta.put("userLoginType","Android");
                if(parentActivity instanceof BookingCancelledActivity)
                {
                    userMeta.put("bookingID", BookingCancelledActivity.bookID);
                    userMeta.put("bookingType","Cancelled");
                }
                else if (parentActivity instanceof BookingCompletedActivity)
                {
                    userMeta.put("bookingID", BookingCompletedActivity.bookID);
                    userMeta.put("bookingType","Completed");
                }
                else if (parentActivity instanceof BookingConfirmedActivity)
                {
                    userMeta.put("bookingID", BookingConfirmedActivity.bookID);
                    userMeta.put("bookingType","Confirmed");
                }
                else if (parentActivity instanceof  BookingPendingActivity)
                {
                    userMeta.put("bookingID", BookingPendingActivity.bookID);
                    userMeta.put("bookingType","Pending");
                }

                try {
                    Freshchat.getInstance(FacebookSdk.getApplicationContext()).setUserProperties(userMeta);
                } catch (MethodNotAllowedException e) {
                    e.printStackTrace();
                }

                // FAQ categories show as a grid. Contact-us appears on FAQ screens, but not on the
                // app bar or after a not-helpful vote.
                FaqOptions faqOptions = new FaqOptions()
                        .showFaqCategoriesAsGrid(true)
                        .showContactUsOnAppBar(false)
                        .showContactUsOnFaqScreens(true)
                        .showContactUsOnFaqNotHelpful(false);
                // Started from the application context rather than from the host activity, unlike
                // the chat screen.
                Freshchat.showFAQs(FacebookSdk.getApplicationContext(), faqOptions);
            }
        });

        return view;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        // getActivity() is stored instead of the context argument, and it is stored before
        // super.onAttach runs.
        parentActivity = getActivity();
        super.onAttach(context);
    }
}
