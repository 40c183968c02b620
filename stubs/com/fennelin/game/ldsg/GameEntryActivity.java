/* Stand-in for the game engine's entry activity (the engine is not part of this project): shows that it was opened. */
package com.fennelin.game.ldsg;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class GameEntryActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setText("GameEntryActivity: the game starts here");
		setContentView(text);
	}
}
