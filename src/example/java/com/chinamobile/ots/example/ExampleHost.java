package com.chinamobile.ots.example;

import com.chinamobile.ots.videotest.network.AppState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * The example host: runs the task JSON named by -Dtask (default src/example/task/task.json) with
 * the reports in -Dout (default target/example), printing what a host reads from the plug-in.
 * Run it with: mvn -q test -Dtest=ExampleHost [-Dtask=FILE] [-Dout=DIR]
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHost {
	@Test
	public void run() throws Exception {
		File task = new File(System.getProperty("task", "src/example/task/task.json"));
		File out = new File(System.getProperty("out", "target/example"));
		out.mkdirs();
		PageHost host = new PageHost(out);
		host.verbose = true;
		System.out.println("setup4test: " + host.setup(task));
		System.out.println("URLs: " + AppState.urlList);
		host.execute();
		boolean finished = host.runToEnd(10 * 60 * 1000L);
		System.out.println("isTestFinish: " + finished);
		System.out.println("[final KPI] " + host.door.obtainFinalKPI());
		host.door.teardown4test();
		System.out.println("reports in " + out.getAbsolutePath());
	}
}
