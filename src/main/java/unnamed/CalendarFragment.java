/*
 * Shows twelve consecutive days, from two days before now to nine days after, as a single-choice
 * list, and reports the checked day to the host activity. Each row shows a formatted date or a
 * "today" label, coloured as past or future. A tap on a row goes through selectDay, which checks
 * the row and casts the activity to OnDateSelectedListener, so the host must implement that
 * interface. The row at index 2, the current day, is selected as soon as the view is built.
 */
package unnamed;

import android.app.Fragment;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import fr.sysavex.d8d17.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public final class CalendarFragment extends Fragment {

	private DayAdapter adapter;
	private ListView listView;

	public interface OnDateSelectedListener {
        public void onDateSelected(Date date);
    }

	public CalendarFragment() {
		this.adapter = new DayAdapter();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.program_fragment, container, false);

		this.listView = (ListView) view.findViewById(R.id.calendar_list_view);
		this.listView.setAdapter(this.adapter);
		this.listView.setOnItemClickListener(this.adapter);
		this.listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		// Sélection initiale
		this.selectDay(2);

		return view;
	}

	private void selectDay(int index) {
		this.listView.setItemChecked(index, true);
		// getItem builds a fresh Calendar on each call, so the date sent carries the time of day
		// at the moment of selection.
		Calendar calendar = (Calendar) this.adapter.getItem(index);
		((OnDateSelectedListener) this.getActivity()).onDateSelected(calendar.getTime());
	}

	private final class DayAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

		@Override
		public int getCount() {
			return 12;
		}

		@Override
		public Object getItem(int position) {
			Calendar calendar = Calendar.getInstance(Locale.getDefault());
			// On commence à J-2
			calendar.add(Calendar.HOUR, (position - 2) * 24);
			return calendar;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getActivity().getLayoutInflater().inflate(R.layout.program_view_day, null);
			}

			Calendar calendar = (Calendar) this.getItem(position);
			String dateString;
			if (DateUtils.isToday(calendar.getTimeInMillis())) {
				dateString = CalendarFragment.this.getString(R.string.calendar_today);
			} else {
				DateFormat dateFormat = new SimpleDateFormat("EEEE dd MMMM yyyy", Locale.getDefault());
				dateString = dateFormat.format(calendar.getTime());
				// Les jours de semaine
				dateString = TextFormatter.format(dateString);
			}
			TextView textView = (TextView) convertView.findViewById(R.id.calendar_day_name);
			textView.setText(dateString);
			int resourceId = R.color.program_view_day_future;
			if (!DateUtils.isToday(calendar.getTimeInMillis()) &&
					calendar.getTimeInMillis() < Calendar.getInstance().getTimeInMillis()) {
				resourceId = R.color.program_view_day_past;
			}
			textView.setTextColor(CalendarFragment.this.getResources().getColorStateList(resourceId));

			return convertView;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			CalendarFragment.this.selectDay(position);
		}
	}
}
