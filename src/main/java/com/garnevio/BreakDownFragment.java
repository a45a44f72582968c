/*
 * Shows the fare breakdown of a completed booking by reading static amounts and tax rates on
 * BookingCompletedActivity, so those fields must be set before this view is created. The insurance
 * row and each tax row are hidden when they do not apply, and the total line is set in every case.
 * Amounts are formatted with two decimals in the device's default locale.
 */
package com.garnevio;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import java.util.Locale;

public class BreakDownFragment extends Fragment {
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_breakdown, container, false);

        TextView cgstCh = view.findViewById(R.id.cgstCh);
        TextView baseCh = view.findViewById(R.id.baseCh);
        TextView sgstCh = view.findViewById(R.id.sgstCh);
        TextView insuranceCh = view.findViewById(R.id.insuranceCh);
        TextView cgstChView = view.findViewById(R.id.cgstChView);
        TextView sgstChView = view.findViewById(R.id.sgstChView);
        TextView totalCh = view.findViewById(R.id.totalCh);

        LinearLayout insuranceChLayout = view.findViewById(R.id.insuranceChLayout);
        LinearLayout insuranceDivider = view.findViewById(R.id.insuranceDivider);
        LinearLayout cgstChLayout = view.findViewById(R.id.cgstChLayout);
        LinearLayout sgstChLayout = view.findViewById(R.id.sgstChLayout);

        // The insurance row and its divider appear only for insured bookings; otherwise the hidden
        // amount is set to zero.
        if(BookingCompletedActivity.insurance){
            insuranceChLayout.setVisibility(View.VISIBLE);
            insuranceDivider.setVisibility(View.VISIBLE);
            insuranceCh.setText(String.format(Locale.getDefault(), "₹ %.2f", BookingCompletedActivity.insuranceCh));
        }
        else{
            insuranceChLayout.setVisibility(View.GONE);
            insuranceDivider.setVisibility(View.GONE);
            insuranceCh.setText("₹ 0.00");
        }

        // A tax row with a zero amount is hidden; when both taxes are zero, the base line shows
        // the total instead, because no tax separates the two, and the tax texts are left unset.
        if(BookingCompletedActivity.cgstCh==0) cgstChLayout.setVisibility(View.GONE);
        if(BookingCompletedActivity.sgstCh==0) sgstChLayout.setVisibility(View.GONE);

        if(BookingCompletedActivity.cgstCh==0 && BookingCompletedActivity.sgstCh==0) baseCh.setText(String.format(Locale.getDefault(), "₹ %.2f", BookingCompletedActivity.totalCh));
        else{
            baseCh.setText(String.format(Locale.getDefault(), "₹ %.2f", BookingCompletedActivity.baseCh));
            cgstCh.setText(String.format(Locale.getDefault(), "₹ %.2f", BookingCompletedActivity.cgstCh));
            sgstCh.setText(String.format(Locale.getDefault(), "₹ %.2f", BookingCompletedActivity.sgstCh));
            // Rates are stored as fractions and printed in their default string form after being
            // multiplied by 100, unlike the amounts, which use two decimals.
            cgstChView.setText(String.format("CGST(%s%%):", BookingCompletedActivity.cgst_perc*100));
            sgstChView.setText(String.format("SGST(%s%%):", BookingCompletedActivity.sgst_perc*100));
        }

        totalCh.setText(String.format(Locale.getDefault(), "₹ %.2f", BookingCompletedActivity.totalCh));

        return view;
    }
}
