package com.valsaria;

import static org.junit.Assert.assertNotNull;

import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.valsaria.view.R;

import org.junit.Test;

import java.lang.reflect.Field;

/** Every layout the app has inflates: its views' classes exist and every resource it names is there. */
public class ResourcesTest extends AppTest {
	@Test
	public void everyLayoutInflates() throws Exception {
		LayoutInflater inflater = LayoutInflater.from(app());
		for (Field f : R.layout.class.getFields()) {
			try {
				assertNotNull(inflater.inflate(f.getInt(null), new FrameLayout(app()), false));
			} catch (RuntimeException e) {
				throw new AssertionError("layout " + f.getName(), e);
			}
		}
	}
}
