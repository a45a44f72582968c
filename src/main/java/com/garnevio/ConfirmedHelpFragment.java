/*
 * Builds a help screen with chat, FAQ and call buttons for a booking screen. Before the chat and
 * FAQ buttons open Freshchat, they send user properties to it: a fixed login type, plus a booking
 * id and type read from the static bookID of whichever booking activity hosts the fragment. The
 * host is captured in onAttach, which runs before onCreateView, so the click handlers can test its
 * class. The call button opens the dialer with a number taken from BookingConfirmedActivity,
 * whichever activity hosts the fragment.
 */
package com.garnevio;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.facebook.FacebookSdk;
import com.freshchat.consumer.sdk.FaqOptions;
import com.freshchat.consumer.sdk.Freshchat;
import com.freshchat.consumer.sdk.exception.MethodNotAllowedException;

import java.util.HashMap;
import java.util.Map;

public class ConfirmedHelpFragment extends Fragment {

    /**
     * This is null until onAttach runs. After that it holds the host activity, which the click
     * handlers use both to pick booking metadata and as the context for the conversation screen.
     */
    private FragmentActivity parentActivity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_confirmed_help, container, false);

        Button chatButton = view.findViewById(R.id.chatButton);
        Button faqButton = view.findViewById(R.id.faqButton);
        Button callButton = view.findViewById(R.id.callButton);

        chatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh map is built on each click, so keys from an earlier click never carry
                // over.
                Map<String, String> userMeta = new HashMap<>();
                userMeta.put("userLoginType", "Android");

                // Only the first matching instanceof branch adds keys. If the host is none of the
                // four classes, only userLoginType is sent.
                if (parentActivity instanceof BookingCancelledActivity) {
                    userMeta.put("bookingID", BookingCancelledActivity.bookID);
                    userMeta.put("bookingType", "Cancelled");
                } else if (parentActivity instanceof BookingCompletedActivity) {
                    userMeta.put("bookingID", BookingCompletedActivity.bookID);
                    userMeta.put("bookingType", "Completed");
                } else if (parentActivity instanceof BookingConfirmedActivity) {
                    userMeta.put("bookingID", BookingConfirmedActivity.bookID);
                    userMeta.put("bookingType", "Confirmed");
                } else if (parentActivity instanceof BookingPendingActivity) {
                    userMeta.put("bookingID", BookingPendingActivity.bookID);
                    userMeta.put("bookingType", "Pending");
                }

                // setUserProperties can throw MethodNotAllowedException. Catching it means the
                // conversation screen still opens, just without the properties.
                try {
                    Freshchat.getInstance(FacebookSdk.getApplicationContext()).setUserProperties(userMeta);
                } catch (MethodNotAllowedException e) {
                    e.printStackTrace();
                }

                Freshchat.showConversations(parentActivity);
            }
        });

        faqButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This builds the same metadata as the chat button. A change to one copy has to be
                // made in the other as well.
                Map<String, String> userMeta = new HashMap<>();
                userMeta.put("userLoginType", "Android");


                if (parentActivity instanceof BookingCancelledActivity) {
                    userMeta.put("bookingID", BookingCancelledActivity.bookID);
                    userMeta.put("bookingType", "Cancelled");
                } else if (parentActivity instanceof BookingCompletedActivity) {
                    userMeta.put("bookingID", BookingCompletedActivity.bookID);
                    userMeta.put("bookingType", "Completed");
                } else if (parentActivity instanceof BookingConfirmedActivity) {
                    userMeta.put("bookingID", BookingConfirmedActivity.bookID);
                    userMeta.put("bookingType", "Confirmed");
                } else if (parentActivity instanceof BookingPendingActivity) {
                    userMeta.put("bookingID", BookingPendingActivity.bookID);
                    userMeta.put("bookingType", "Pending");
                }

                try {
                    Freshchat.getInstance(FacebookSdk.getApplicationContext()).setUserProperties(userMeta);
                } catch (MethodNotAllowedException e) {
                    e.printStackTrace();
                }

                // Category View Layout
                FaqOptions faqOptions = new FaqOptions()
                        .showFaqCategoriesAsGrid(true)
                        .showContactUsOnAppBar(false)
                        .showContactUsOnFaqScreens(true)
                        .showContactUsOnFaqNotHelpful(false);

                // The FAQ screen shows categories as a grid and offers contact-us on FAQ screens,
                // but not in the app bar and not after a "not helpful" answer.
                Freshchat.showFAQs(FacebookSdk.getApplicationContext(), faqOptions);
            }
        });

        callButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL only fills in the dialer and does not place the call, so it needs no
                // call permission. A null phoneNumber would be concatenated as the text
                // "tel:null".
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + BookingConfirmedActivity.phoneNumber));
                startActivity(intent);
            }
        });

        return view;
    }

    @Override
    public void onAttach(Context context) {
        // getActivity() already returns the host activity at this point, and the field is set
        // before super.onAttach runs.
        parentActivity = getActivity();
        super.onAttach(context);
    }
}
