package com.vc.utils.contacts;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.provider.ContactsContract;

/**
 * Implementation for API 11 to 13, where the directories exist but the own profile does not.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class PhoneInfoHelper11 extends PhoneInfoHelperBaseImpl {

  protected PhoneInfoHelper11(boolean debugMode) {
    super(debugMode);
  }

  @Override
  protected void printDirectoryInfo(Context context) {
    printDataForUri(context, ContactsContract.Directory.CONTENT_URI);
  }
}
