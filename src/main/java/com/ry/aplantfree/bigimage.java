/*
 * Shows one drawable full screen with no title bar; the drawable id comes from the launching
 * intent, and onClickBigImage closes the screen.
 */
package com.ry.aplantfree;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

public class bigimage extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be called before setContentView, or the window feature request throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // полноэкранный режим
        setContentView(R.layout.bigimage);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
        		WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        // The starting intent must carry the drawable id under Detail.IMG_INT_KOD; with no
        // extras this line throws.
        int imgIntKod = getIntent().getExtras().getInt(Detail.IMG_INT_KOD);
        ImageView bigIMG = (ImageView) findViewById(R.id.bigimage);
        bigIMG.setImageResource(imgIntKod);
        
    }
	/**
	 * The public void method taking one View is the signature a layout onClick attribute needs.
	 */
	public void onClickBigImage(View v) {
		finish();
	}
}
