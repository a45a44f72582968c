/*
 * Handles Firebase push messages and token refreshes. Messages recognised as Freshchat are handed
 * to the Freshchat SDK after its notification look is configured. Every other message is read as
 * data only and turned into a local notification. Its title, texts, picture and icon come from
 * optional data keys, and its tap target is chosen by the "click" key. onNewToken passes a new
 * token to Freshchat and posts it to the server with the stored auth cookies, but only when the
 * user is logged in.
 */
package com.garnevio;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.freshchat.consumer.sdk.Freshchat;
import com.freshchat.consumer.sdk.FreshchatNotificationConfig;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class FCMService extends FirebaseMessagingService {
    /**
     * Shared by the builder and the channel created before notifying; on Android O and later both
     * must match for the notification to be shown.
     */
    private static final String CHANNEL_ID = "GARNEVIO_FCM_NOTIFICATION";


    @Override
    public void onMessageReceived(RemoteMessage remoteMessage)
    {
        super.onMessageReceived(remoteMessage);
        // The config is set before handing the message over, so Freshchat's notification uses
        // these icons, the sound and the high priority.
        if (Freshchat.isFreshchatNotification(remoteMessage)) {
            FreshchatNotificationConfig freshchatNotificationConfig = new FreshchatNotificationConfig()
                    .setNotificationSoundEnabled(true)
                    .setSmallIcon(R.drawable.ic_d4m_logo)
                    .setLargeIcon(R.drawable.ic_launcher_round)
                    .setPriority(NotificationCompat.PRIORITY_HIGH);



            Freshchat.getInstance(getApplicationContext()).setNotificationConfig(freshchatNotificationConfig);
            Freshchat.handleFcmMessage(this, remoteMessage);

        } else {
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
            Uri defaultUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Intent intent;



            /*Obtaining the data in data-only FCM message*/
            /*smallText-small text displayed in the notification*/
            /*title-Title of the notification*/
            /*bigText-Big text displayed in the notification*/
            /*pic-Big picture in the notification else would not show up*/
            /*icon-Large icon in the notification*/
            /*click-onClick action in the notification*/
            /*url-link to a webpage*/
            Map<String,String> data = remoteMessage.getData();
            Log.e("Remote", String.valueOf(data));
            // A missing click key becomes "x", which matches no case, so the tap opens
            // CustomerActivity.
            String clicked = ( data.get("click")==null ? "x" : data.get("click") );
            switch (Objects.requireNonNull(clicked)){
                case "1":
                    intent = new Intent(this, CustomerActivity.class);
                    break;
                case "2":
                    intent = new Intent(this, BookingActivity.class);
                    break;
                case "3":
                    intent = new Intent(this, AccountSettingsActivity.class);
                    break;
                case "4":
                    intent = new Intent(this, PaymentActivity.class);
                    break;
                case "5":
                    intent = new Intent(this, EmergencyActivity.class);
                    break;
                // "0" opens the data's url in whichever app handles ACTION_VIEW; if building this
                // intent throws, the tap falls back to CustomerActivity.
                case "0":
                    try{
                        intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(data.get("url")));

                    }catch (Exception exception){
                        intent = new Intent(this, CustomerActivity.class);
                    }
                    break;
                default:
                    intent = new Intent(this, CustomerActivity.class);
            }

            // The home intent is added first, so Back from the target screen returns to
            // CustomerActivity; the pending intent launches the whole stack.
            Intent homeIntent = new Intent(this, CustomerActivity.class);
            stackBuilder.addNextIntentWithParentStack(homeIntent);
            stackBuilder.addNextIntentWithParentStack(intent);
            PendingIntent pendingIntent = stackBuilder.getPendingIntent(0,PendingIntent.FLAG_IMMUTABLE);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                    .setSmallIcon(R.drawable.ic_d4m_logo)
                    .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_main_logo_max))
                    .setSound(defaultUri)
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true)
                    .setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_SOUND)
                    .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                    .setPriority(NotificationCompat.PRIORITY_MAX);

            // Each data key is optional, and a missing one leaves that part of the notification
            // unset.
            if(data.containsKey("smallText")){
                builder.setContentText(data.get("smallText"));
            }
            if(data.containsKey("title")){
                builder.setContentTitle(data.get("title"));
            }
            if(data.containsKey("bigText")){
                builder.setStyle(new NotificationCompat.BigTextStyle().bigText(data.get("bigText")));
            }
            // When both bigText and pic are present, this later setStyle replaces the big text
            // style.
            if(data.containsKey("pic")){
                try {
                    // The image is downloaded synchronously on the handling thread. On IOException
                    // the picture is skipped and the notification is still shown.
                    Bitmap bmp = Picasso.get().load(data.get("pic")).get();
                    builder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(bmp));
                }
                catch (IOException e) {
                }
            }
            if(data.containsKey("icon")){
                try {
                    // On success this replaces the default large logo; on IOException the logo set
                    // in the builder stays.
                    Bitmap bmp = Picasso.get().load(data.get("icon")).get();
                    builder.setLargeIcon(bmp);
                } catch (IOException e) {
                }
            }


            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            /*Specify a channel for push notifications only on Oreo and above*/
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "Announcements", NotificationManager.IMPORTANCE_DEFAULT);
                if(notificationManager != null) {
                    notificationManager.createNotificationChannel(channel);
                }
            }

            if(notificationManager != null) {
                // Uses a fixed notification id, so a new message replaces one still shown instead
                // of adding another.
                notificationManager.notify(14, builder.build());
            }
        }

    }

    @Override
    public void onMessageSent(String msgId) {
        super.onMessageSent(msgId);
    }

    @Override
    public void onDeletedMessages() {
        super.onDeletedMessages();
    }

    @Override
    public void onNewToken(final String newToken) {
        super.onNewToken(newToken);
        // Returns before Freshchat is told, so while logged out neither Freshchat nor the server
        // receives the new token.
        if (!SharedPrefManager.getInstance(this).isLoggedIn()){
            return;
        }
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.rideapp.example/token/login/set_fcm",
                response -> {
                    Log.e("newToken", response);
                },
                error -> {
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // The body pairs the token with the device type, so the server knows which
                // platform it belongs to.
                params.put("fcm_token", newToken);
                params.put("device", "android");
                return params;
            }

            @Override
            public Map<String, String> getHeaders()  {
                Map<String,String> params = new HashMap<>();

                LoginCookies loginCookies = SharedPrefManager.getInstance(FCMService.this).getLogin();
                params.put("X-CSRF-Token", loginCookies.getCsrfAccessCookie());
                params.put("Authorization", "Bearer " + loginCookies.getAccessCookie());

                return params;
            }
        };
        Freshchat.getInstance(this).setPushRegistrationToken(newToken);
        ConnectionManager.getRequestQueue(FCMService.this).add(stringRequest);
    }


    @Override
    public void onCreate() {
        super.onCreate();
    }
}
