// Stand-in for the business-logic engine, which is not part of this project: run only logs the call.
package com.af.v4.system.common.logic.service;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class LogicService {
    private static final Logger LOGGER = LoggerFactory.getLogger(LogicService.class);

    public void run(String logicName, String params) {
        LOGGER.info("logic {} run with {}", logicName, params);
    }
}
