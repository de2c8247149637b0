package com.quanevo.bfg.placeholder.UI;

import android.app.Activity;

public class TryAnotherGames extends Activity {
}
