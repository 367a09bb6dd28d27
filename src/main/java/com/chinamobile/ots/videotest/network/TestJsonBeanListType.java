/*
 * Captures the generic List<TestJsonBean> type so Gson can deserialize a JSON array into beans.
 */
package com.chinamobile.ots.videotest.network;

import com.chinamobile.ots.videotest.data.TestJsonBean;
import com.google.gson.reflect.TypeToken;

import java.util.List;

class TestJsonBeanListType extends TypeToken<List<TestJsonBean>>{
	
}
