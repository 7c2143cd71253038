package com.renrenia.jyotish;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.renrenia.jyotish.fragments.SettingsFragment;

/**
 * Explains one kaal. The int extra "kaal" is the id of the tapped column or label on the kaal
 * chakra: Rahu kaal, Abhijit (shubh) or Puja kaal.
 */
public class KaalDescription extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_kaal_description);
		int kaal = getIntent().getIntExtra("kaal", 0);
		boolean hindi = "h".equals(SettingsFragment.language);
		int name, text;
		if (kaal == R.id.imageView2 || kaal == R.id.tetxviewrahu) {
			name = hindi ? R.string.act_rahu : R.string.act_rahu_en;
			text = hindi ? R.string.act_rahu_desc : R.string.act_rahu_desc_en;
		} else if (kaal == R.id.imageView3 || kaal == R.id.tetxviewshubh) {
			name = hindi ? R.string.act_abhijit : R.string.act_abhijit_en;
			text = hindi ? R.string.act_abhijit_desc : R.string.act_abhijit_desc_en;
		} else {
			name = hindi ? R.string.act_puja : R.string.act_puja_en;
			text = hindi ? R.string.act_puja_desc : R.string.act_puja_desc_en;
		}
		((TextView) findViewById(R.id.act_kaal_name)).setText(name);
		((TextView) findViewById(R.id.act_kaal_text)).setText(text);
	}
}
