package com.mivivel.voice.business.solnevia;

import com.mivivel.voice.business.main.AppDriver;

/** The app driver, for screens opened from their manifest entries. */
public class ScreenDriver extends AppDriver {
}
