/*
 * BaseActivity subclass that adds no members and inherits all of its behaviour.
 */
package com.mivivel.voice.base;

public class BaseRefreshRecyclerActivity extends BaseActivity {

}
