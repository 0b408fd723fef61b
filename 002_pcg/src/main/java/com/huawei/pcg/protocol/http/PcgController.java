/*
 * Exposes /PCG.do as a liveness endpoint: each request is answered with a single UTF-8 space and
 * its content is ignored.
 */
package com.huawei.pcg.protocol.http;

import com.huawei.pcg.common.logger.MyLogger;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;

@Controller
public class PcgController {

	private static final MyLogger LOGGER = MyLogger.getLogger();

	/**
	 * To monitor center.
	 */
	@RequestMapping("/PCG.do")
	public void processSccMessage(HttpServletRequest request,
			HttpServletResponse response) {
		try {
			response.getOutputStream().write(
					" ".getBytes("UTF-8"));
		} catch (IOException e) {
			// A write failure is only logged, so the endpoint never throws to the container.
			LOGGER.error("response to monitor error.", e);
		}
	}
}
