/*
 * Starts a Spring Boot context that scans com.af.v4 and fetches the RocketMQProducer bean. It
 * takes the first argument as the topic and sends each remaining argument four ways: synchronously
 * with the result printed, asynchronously to a named logic, asynchronously to a callback, and
 * one-way.
 */
package com.af.v4.system.common.mq;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.ConfigurableApplicationContext;

/**
 * 示例: 参数为主题和要发送的词，每个词用每种方式各发送一次
 */
@SpringBootApplication(scanBasePackages = "com.af.v4")
public class MQExample {
    public static void main(String[] args) throws Exception {
        ConfigurableApplicationContext context = SpringApplication.run(MQExample.class, args);
        RocketMQProducer producer = context.getBean(RocketMQProducer.class);
        // With no arguments this index throws before anything is sent.
        String topic = args[0];
        for (int i = 1; i < args.length; i++) {
            System.out.println(producer.syncSend(topic, "sync", args[i]));
            producer.asyncSend(topic, "logic", args[i], "exampleLogic");
            producer.asyncSend(topic, "function", args[i], r -> System.out.println("asyncSend: " + r.getSendStatus()));
            producer.sendOneway(topic, "oneway", args[i]);
        }
        // The pause gives the asynchronous results time to arrive before the context closes.
        Thread.sleep(3000);
        context.close();
    }
}
