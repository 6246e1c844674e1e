package com.baidu.inote;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResourcesTest {
    @Test
    public void linkedResourcesAreRead() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("iNote", context.getString(R.string.app_name));
    }
}
