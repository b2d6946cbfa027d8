/*
 * Shows the country list supplied by CountryCodeManager, preselects the country passed in under
 * the "extra_country_code" extra, moves the highlight as rows are tapped, and hands the
 * highlighted code back to the caller when the on-screen back button closes the screen. Only that
 * button sets a result; the system back key just calls the superclass. The MobileDispatcher calls
 * bracket the lifecycle methods and pass each listener's arguments along with its signature.
 */
package com.selnotro.atwork.modules.voip.activity.qsy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.voip.CountryInfo;
import com.selnotro.atwork.infrastructure.utils.ActivityUtil;
import com.selnotro.atwork.modules.voip.adapters.country.CountryCodeAdapter;
import com.selnotro.atwork.modules.voip.call.CountryCodeManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CountryCodeActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private ListView countryListView;
	private ImageView backButton;
	private TextView titleView;
	private CountryCodeAdapter adapter;
	private static final String TAG = CountryCodeActivity.class.getSimpleName();
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		MobileDispatcher.enterActivityLifeCycleMethod(this, "onCreate");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tangsdk_country_code_layout);
		ActivityUtil.register(this);
		context = this;

		backButton = (ImageView) findViewById(R.id.back_btn);
		backButton.setVisibility(View.VISIBLE);
		titleView = (TextView) findViewById(R.id.title_tv);
		titleView.setVisibility(View.VISIBLE);

		countryListView = (ListView) findViewById(R.id.init_country_code_list_view);
		// The list view must be found before this call, because the adapter is attached to it
		// here; if the manager returns a null list, no adapter is created and the list stays
		// empty.
		initCountryList();
		countryListView.setOnItemClickListener(this);

		backButton.setOnClickListener(this);
		MobileDispatcher.insertActivityLifeCycleMethod(this, false, "onCreate");
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		// Clears the adapter's data and drops the view references, so nothing here should touch
		// them after destruction.
		if (adapter != null) {
			adapter.clear();
			adapter = null;
		}
		countryListView = null;
		backButton = null;
		ActivityUtil.unregister(this);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		List<Object> list = new ArrayList<>();
		list.add(v);
		MobileDispatcher.monitorListener(list, "com/selnotro/atwork/modules/voip/activity/qsy/CountryCodeActivity",
				"onClick", "onClick(Landroid/view/View;)V");
		// The result is set before finish() so the caller receives the selected code.
		if (v.getId() == R.id.back_btn) {
			returnCountryCode();
			finish();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		List<Object> list = new ArrayList<>();
		list.add(parent);
		list.add(view);
		list.add(Integer.valueOf(pos));
		list.add(Long.valueOf(id));
		MobileDispatcher.monitorListener(list, "com/selnotro/atwork/modules/voip/activity/qsy/CountryCodeActivity",
				"onItemClick", "onItemClick(Landroid/widget/AdapterView;Landroid/view/View;IJ)V");
		// Rows exist only when an adapter was attached, so adapter is non-null here; a tap only
		// moves the highlight and redraws, and nothing is returned until back is pressed.
		CountryInfo countryInfo = (CountryInfo) adapter.getItem(pos);
		adapter.setSelectedCountry(countryInfo);
		adapter.notifyDataSetChanged();
	}

	private void returnCountryCode() {
		// With no adapter no result is set, so the caller gets Android's default RESULT_CANCELED
		// with no data.
		if (adapter == null) {
			return;
		}
		Intent intent = new Intent();
		setResult(RESULT_OK, intent.putExtra("extra_country_code", adapter.getSelectedCountryCode()));
	}

	private void initCountryList() {
		List<CountryInfo> countryCodelist = CountryCodeManager.getInstance(context).getCountryList();
		if (countryCodelist != null) {
			adapter = new CountryCodeAdapter(this, countryCodelist);
			// The adapter must be assigned first, because the initial-country lookup calls its
			// findByCode.
			adapter.setSelectedCountry(getInitialCountryCode());
			countryListView.setAdapter(adapter);
		}
	}

	// The extra may carry either a country object or a plain code string; falls back to "+86"
	private CountryInfo getInitialCountryCode() {
		Serializable extra = getIntent().getSerializableExtra("extra_country_code");
		CountryInfo countryInfo = null;
		if (extra instanceof CountryInfo) {
			countryInfo = (CountryInfo) extra;
		} else if (extra instanceof String) {
			// The extra is read again as a string for the adapter lookup; for example "+1" selects
			// the row whose code matches, if there is one.
			String country_code = getIntent().getStringExtra("extra_country_code");
			countryInfo = adapter.findByCode(country_code);
		}
		// This covers an absent extra, another extra type, or a code not found in the list; if
		// "+86" is also missing, null is passed to setSelectedCountry.
		if (countryInfo == null) {
			Log.i(TAG, "countrycode from extra is null, check default countrycode ");
			countryInfo = adapter.findByCode("+86");
		}
		return countryInfo;
	}

	@Override
	public void onStart() {
		MobileDispatcher.enterActivityLifeCycleMethod(this, "onStart");
		super.onStart();
		MobileDispatcher.insertActivityLifeCycleMethod(this, false, "onStart");
	}

	@Override
	public void onStop() {
		MobileDispatcher.enterActivityLifeCycleMethod(this, "onStop");
		super.onStop();
		MobileDispatcher.insertActivityLifeCycleMethod(this, false, "onStop");
	}
}
