/*
 * Feeds a RecyclerView with a mixed list of bookings, using each item's getBookingType value as
 * its view type. onCreateViewHolder inflates the layout for that type and returns the matching
 * holder. onBindViewHolder casts the holder back and calls its bindView, which casts the list item
 * to its concrete booking class, so an item's type code and its class must agree. All holders
 * share the outer list, the two formatters and the context field. Tapping a row opens a detail
 * activity with the booking passed as the "booking" extra.
 */
package com.garnevio;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import me.grantland.widget.AutofitTextView;

/**
 * Uses the raw RecyclerView.Adapter type, so each bindView call casts to its own holder class.
 */
class DriverBookingTypeAdapter extends RecyclerView.Adapter {

    /**
     * Held by reference from setDriverBookingTypeList and null until then, which getItemCount
     * reports as an empty list.
     */
    private List<DriverBookingType> driverBookingTypeList;
    /**
     * Set by every holder's constructor from its item view, so it holds the context of the most
     * recently created holder; bindView and onClick read it.
     */
    private Context context;

    /**
     * Shared by all holders. With no time zone set, they format in the device's default zone,
     * showing day/month/year and 12-hour time such as 3:05 PM.
     */
    private SimpleDateFormat datesdf = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
    private SimpleDateFormat timesdf = new SimpleDateFormat("h:mm a", Locale.ENGLISH);

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // A type code outside the four known ones falls to default and gets the upcoming-confirmed
        // layout and holder.
        switch (viewType) {
            case DriverBookingType.TYPE_UPCOMING_CONFIRMED:
                View viewUC = LayoutInflater.from(parent.getContext()).inflate(R.layout.upcoming_confirmed, parent, false);
                return new DriverUpcomingConfirmedViewHolder(viewUC);

            case DriverBookingType.TYPE_UPCOMING_PENDING:
                View viewUP = LayoutInflater.from(parent.getContext()).inflate(R.layout.upcoming_pending, parent, false);
                return new DriverUpcomingPendingViewHolder(viewUP);

            case DriverBookingType.TYPE_PAST_COMPLETED:
                View viewPC = LayoutInflater.from(parent.getContext()).inflate(R.layout.past_completed, parent, false);
                return new DriverPastCompletedViewHolder(viewPC);

            case DriverBookingType.TYPE_PAST_CANCELLED:
                View viewPCan = LayoutInflater.from(parent.getContext()).inflate(R.layout.past_cancelled, parent, false);
                return new DriverPastCancelledViewHolder(viewPCan);

            default:
                View viewUCU = LayoutInflater.from(parent.getContext()).inflate(R.layout.upcoming_confirmed, parent, false);
                return new DriverUpcomingConfirmedViewHolder(viewUCU);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        // Reads the item's type again and casts to the holder created for it; a code outside the
        // four has no case here, so such a row is not bound.
        switch (getItemViewType(position)) {
            case DriverBookingType.TYPE_UPCOMING_CONFIRMED:
                ((DriverUpcomingConfirmedViewHolder) holder).bindView(position);
                break;
            case DriverBookingType.TYPE_UPCOMING_PENDING:
                ((DriverUpcomingPendingViewHolder) holder).bindView(position);
                break;
            case DriverBookingType.TYPE_PAST_COMPLETED:
                ((DriverPastCompletedViewHolder) holder).bindView(position);
                break;
            case DriverBookingType.TYPE_PAST_CANCELLED:
                ((DriverPastCancelledViewHolder) holder).bindView(position);
                break;
        }

    }

    @Override
    public int getItemViewType(int position) {
        // Only called for positions below getItemCount, which is nonzero only when the list is
        // non-null.
        return driverBookingTypeList.get(position).getBookingType();
    }

    @Override
    public long getItemId(int position) {
        // Returns the base implementation, so no stable ids are supplied.
        return super.getItemId(position);
    }

    @Override
    public int getItemCount() {
        // The null check lets the adapter be attached before any data arrives.
        if (driverBookingTypeList == null)
            return 0;

        return driverBookingTypeList.size();
    }

    void setDriverBookingTypeList(List<DriverBookingType> driverBookingTypeList) {
        // Keeps the caller's list reference, and notifyDataSetChanged rebinds every row; passing
        // null empties the list.
        this.driverBookingTypeList = driverBookingTypeList;
        notifyDataSetChanged();
    }

    /**
     * Row for a confirmed upcoming booking; a tap opens BookingConfirmedActivity.
     */
    class DriverUpcomingConfirmedViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        DriverUpcomingConfirmed data;
        TextView date,time,fareEstimate,duration,tripType;
        AutofitTextView name;
        ImageView tripTypeImage;

        DriverUpcomingConfirmedViewHolder(View itemView) {
            super(itemView);
            // Overwrites the adapter-wide context that all holders use.
            context = itemView.getContext();
            name=itemView.findViewById(R.id.namePresentConfirmed);
            date = itemView.findViewById(R.id.datePresentConfirmed);
            tripType = itemView.findViewById(R.id.tripType);
            duration = itemView.findViewById(R.id.durationPresentConfirmed);
            fareEstimate = itemView.findViewById(R.id.farePresentConfirmed);
            time = itemView.findViewById(R.id.timePresentConfirmed);
            tripTypeImage = itemView.findViewById(R.id.tripTypeImage);
            // The whole row is the click target, and onClick sends whatever bindView last stored
            // in data.
            itemView.setOnClickListener(this);
        }

        void bindView(int position) {

            String carType;

            // Keeps the bound booking so onClick sends the one this row currently shows, since
            // holders are recycled across positions.
            data = (DriverUpcomingConfirmed) driverBookingTypeList.get(position);

            // An index outside the CarTypeDisplay arrays, or any other exception, falls back to
            // the "Undefined" label and the undefined icon.
            try {
                carType = CarTypeDisplay.rideType[data.getTripType()];
                tripTypeImage.setImageDrawable(context.getResources().getDrawable(CarTypeDisplay.rideTypeImage[data.getTripType()]));
            } catch(Exception e) {
                carType = "Undefined";
                tripTypeImage.setImageDrawable(context.getResources().getDrawable(R.drawable.undefined));
            }

            // Duration is treated as minutes. With zero days the row shows hours and minutes: 135
            // gives "2 hr(s) 15 min(s)", and 120 gives "2 hr(s)" because the unused minutes
            // argument is ignored. With days it shows days and whole hours: days 2 and 180 give "2
            // day(s) 3 hr(s)", while 30 gives just "2 day(s)" because leftover minutes are
            // dropped.
            int d = data.getDuration();

            if(data.getDays() == 0)
                duration.setText(String.format(Locale.ENGLISH, "%d hr(s)" + (d % 60 != 0 ? " %d min(s)" : ""), d / 60, d % 60));
            else
                duration.setText(String.format(Locale.ENGLISH, "%d day(s)" + (d / 60 != 0 ? " %d hr(s)" : ""), data.getDays(), d / 60));

            name.setText(data.getName());
            // The font resource is loaded on every bind and applied only to the name.
            Typeface typeface= ResourcesCompat.getFont(context,R.font.font);
            name.setTypeface(typeface);

            // Both date and time come from getStartIST, so the start date and time must parse; the
            // row shows them in the device's zone.
            date.setText(datesdf.format(data.getStartIST()));
            // A single fare: 450 becomes ₹ 450.00.
            fareEstimate.setText(String.format(Locale.ENGLISH, "₹ %.2f", data.getEstimate()));
            tripType.setText(carType);
            time.setText(timesdf.format(data.getStartIST()));
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(context, BookingConfirmedActivity.class);
            // The booking goes into the Intent as a Serializable extra under the "booking" key.
            intent.putExtra("booking", data);
            context.startActivity(intent);
        }
    }

    /**
     * Row for a pending upcoming booking; it differs from the confirmed row in its layout ids, its
     * fare range and its target BookingPendingActivity.
     */
    class DriverUpcomingPendingViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        DriverUpcomingPending data;
        TextView date,time,fareEstimate,duration,tripType;
        AutofitTextView name;
        ImageView tripTypeImage;

        DriverUpcomingPendingViewHolder(View itemView) {
            super(itemView);
            context = itemView.getContext();
            name=itemView.findViewById(R.id.namePresentPending);
            date = itemView.findViewById(R.id.datePresentPending);
            tripType = itemView.findViewById(R.id.tripType);
            duration = itemView.findViewById(R.id.durationPresentPending);
            fareEstimate = itemView.findViewById(R.id.fareUpcomingPending);
            time = itemView.findViewById(R.id.timePresentPending);
            tripTypeImage = itemView.findViewById(R.id.tripTypeImage);
            itemView.setOnClickListener(this);
        }

        void bindView(int position) {

            String carType;

            data = (DriverUpcomingPending) driverBookingTypeList.get(position);

            try {
                carType = CarTypeDisplay.rideType[data.getTripType()];
                tripTypeImage.setImageDrawable(context.getResources().getDrawable(CarTypeDisplay.rideTypeImage[data.getTripType()]));
            } catch(Exception e) {
                carType = "Undefined";
                tripTypeImage.setImageDrawable(context.getResources().getDrawable(R.drawable.undefined));
            }

            // Same hour/minute and day/hour rules as the confirmed row.
            int d = data.getDuration();

            if(data.getDays() == 0)
                duration.setText(String.format(Locale.ENGLISH, "%d hr(s)" + (d % 60 != 0 ? " %d min(s)" : ""), d / 60, d % 60));
            else
                duration.setText(String.format(Locale.ENGLISH, "%d day(s)" + (d / 60 != 0 ? " %d hr(s)" : ""), data.getDays(), d / 60));

            name.setText(data.getName());
            Typeface typeface= ResourcesCompat.getFont(context,R.font.font);
            name.setTypeface(typeface);

            date.setText(datesdf.format(data.getStartIST()));
            tripType.setText(carType);
            time.setText(timesdf.format(data.getStartIST()));
            // Exact double comparison: equal bounds show one fare, otherwise a range, so 250 and
            // 300 give "₹ 250.00 - ₹ 300.00".
            if(data.getEstimate() == data.getEstimateMax())
                fareEstimate.setText(String.format(Locale.ENGLISH, "₹ %.2f", data.getEstimate()));
            else
                fareEstimate.setText(String.format(Locale.ENGLISH, "₹ %.2f - ₹ %.2f", data.getEstimate(), data.getEstimateMax()));
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(context, BookingPendingActivity.class);
            // Passes the pending booking under the same "booking" key the other rows use.
            intent.putExtra("booking", data);
            context.startActivity(intent);
        }
    }

    /**
     * Row for a completed past booking, bound the same way as the confirmed row; a tap opens
     * BookingCompletedActivity.
     */
    class DriverPastCompletedViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        DriverPastCompleted data;
        TextView date,time,fareEstimate,duration,tripType;
        AutofitTextView name;
        ImageView tripTypeImage;

        DriverPastCompletedViewHolder(View itemView) {
            super(itemView);
            context = itemView.getContext();
            name=itemView.findViewById(R.id.namePastComplete);
            date = itemView.findViewById(R.id.datePastComplete);
            tripType = itemView.findViewById(R.id.tripType);
            duration = itemView.findViewById(R.id.durationPastComplete);
            fareEstimate = itemView.findViewById(R.id.farePastComplete);
            time = itemView.findViewById(R.id.timePastComplete);
            tripTypeImage = itemView.findViewById(R.id.tripTypeImage);
            itemView.setOnClickListener(this);
        }

        void bindView(int position) {

            String carType;

            data = (DriverPastCompleted) driverBookingTypeList.get(position);

            try {
                carType = CarTypeDisplay.rideType[data.getTripType()];
                tripTypeImage.setImageDrawable(context.getResources().getDrawable(CarTypeDisplay.rideTypeImage[data.getTripType()]));
            } catch(Exception e) {
                carType = "Undefined";
                tripTypeImage.setImageDrawable(context.getResources().getDrawable(R.drawable.undefined));
            }

            // Same hour/minute and day/hour formatting as the confirmed row.
            int d = data.getDuration();

            if(data.getDays() == 0)
                duration.setText(String.format(Locale.ENGLISH, "%d hr(s)" + (d % 60 != 0 ? " %d min(s)" : ""), d / 60, d % 60));
            else
                duration.setText(String.format(Locale.ENGLISH, "%d day(s)" + (d / 60 != 0 ? " %d hr(s)" : ""), data.getDays(), d / 60));

            name.setText(data.getName());
            Typeface typeface= ResourcesCompat.getFont(context,R.font.font);
            name.setTypeface(typeface);

            date.setText(datesdf.format(data.getStartIST()));
            // Shows the estimate as the fare, one value only.
            fareEstimate.setText(String.format(Locale.ENGLISH, "₹ %.2f", data.getEstimate()));
            tripType.setText(carType);
            time.setText(timesdf.format(data.getStartIST()));
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(context, BookingCompletedActivity.class);
            intent.putExtra("booking", data);
            context.startActivity(intent);
        }
    }

    /**
     * Row for a cancelled booking; its fare view is an AppCompatTextView, and a tap opens
     * BookingCancelledActivity.
     */
    class DriverPastCancelledViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        DriverPastCancelled data;
        TextView date,time,duration,tripType;
        AppCompatTextView farePastCancel;
        AutofitTextView name;
        ImageView tripTypeImage;

        DriverPastCancelledViewHolder(View itemView) {
            super(itemView);
            context = itemView.getContext();
            name=itemView.findViewById(R.id.namePastCancel);
            date = itemView.findViewById(R.id.datePastCancel);
            tripType = itemView.findViewById(R.id.tripType);
            duration = itemView.findViewById(R.id.durationPastCancel);
            time = itemView.findViewById(R.id.timePastCancel);
            tripTypeImage = itemView.findViewById(R.id.tripTypeImage);
            farePastCancel = itemView.findViewById(R.id.farePastCancel);
            itemView.setOnClickListener(this);
        }

        void bindView(int position) {

            String carType;

            // Works for DriverPastCancelled items, which report the cancelled type; any other
            // class returning that code would fail this cast.
            data = (DriverPastCancelled) driverBookingTypeList.get(position);

            try {
                carType = CarTypeDisplay.rideType[data.getTripType()];
                tripTypeImage.setImageDrawable(context.getResources().getDrawable(CarTypeDisplay.rideTypeImage[data.getTripType()]));
            } catch(Exception e) {
                carType = "Undefined";
                tripTypeImage.setImageDrawable(context.getResources().getDrawable(R.drawable.undefined));
            }

            int d = data.getDuration();

            if(data.getDays() == 0)
                duration.setText(String.format(Locale.ENGLISH, "%d hr(s)" + (d % 60 != 0 ? " %d min(s)" : ""), d / 60, d % 60));
            else
                duration.setText(String.format(Locale.ENGLISH, "%d day(s)" + (d / 60 != 0 ? " %d hr(s)" : ""), data.getDays(), d / 60));

            name.setText(data.getName());
            Typeface typeface= ResourcesCompat.getFont(context,R.font.font);
            name.setTypeface(typeface);
            date.setText(datesdf.format(data.getStartIST()));
            tripType.setText(carType);
            // Shows the estimate, not getCancelCharge, in the fare slot.
            farePastCancel.setText(String.format(Locale.ENGLISH, "₹ %.2f", data.getEstimate()));
            time.setText(timesdf.format(data.getStartIST()));
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(context, BookingCancelledActivity.class);
            intent.putExtra("booking", data);
            context.startActivity(intent);
        }
    }
}
