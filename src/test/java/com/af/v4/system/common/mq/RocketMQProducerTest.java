package com.af.v4.system.common.mq;

import static org.junit.jupiter.api.Assertions.*;
import static org.mockito.ArgumentMatchers.*;
import static org.mockito.Mockito.*;

import com.af.v4.system.common.logic.service.LogicService;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import org.apache.rocketmq.client.consumer.DefaultLitePullConsumer;
import org.apache.rocketmq.client.producer.SendResult;
import org.apache.rocketmq.client.producer.SendStatus;
import org.apache.rocketmq.common.consumer.ConsumeFromWhere;
import org.apache.rocketmq.common.message.MessageExt;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.bean.override.mockito.MockitoSpyBean;

@SpringBootTest(classes = MQExample.class)
class RocketMQProducerTest {
    static final String TOPIC = "TEST_TOPIC";
    @Autowired
    RocketMQProducer producer;
    @MockitoSpyBean
    LogicService logicService;

    /**
     * Pulls TOPIC with a fresh consumer group and returns the first message whose UTF-8 body
     * equals body, or null after about ten seconds.
     */
    static MessageExt consume(String body) throws Exception {
        DefaultLitePullConsumer consumer = new DefaultLitePullConsumer("test-" + UUID.randomUUID());
        consumer.setNamesrvAddr("127.0.0.1:9876");
        // A new group that reads from the first offset also sees messages sent before the consumer
        // started.
        consumer.setConsumeFromWhere(ConsumeFromWhere.CONSUME_FROM_FIRST_OFFSET);
        consumer.subscribe(TOPIC, "*");
        consumer.start();
        try {
            // Each poll waits up to one second, so the loop ends shortly after the ten-second
            // deadline.
            for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; ) {
                for (MessageExt m : consumer.poll(1000)) {
                    if (body.equals(new String(m.getBody(), StandardCharsets.UTF_8))) return m;
                }
            }
            return null;
        } finally {
            consumer.shutdown();
        }
    }

    @Test
    void syncSendDeliversValueTagsAndKey() throws Exception {
        String value = UUID.randomUUID().toString();
        JSONObject result = producer.syncSend(TOPIC, "A", value);
        assertEquals("SEND_OK", result.getString("sendStatus"));
        assertFalse(result.getString("msgId").isEmpty());
        MessageExt m = consume(value);
        assertNotNull(m);
        assertEquals("A", m.getTags());
        // The key must be 32 lowercase hex digits, the form that IdUtils.fastSimpleUUID returns.
        assertTrue(m.getKeys().matches("[0-9a-f]{32}"));
    }

    @Test
    void asyncSendRunsNamedLogicWithResult() {
        producer.asyncSend(TOPIC, "A", "logic", "someLogic");
        // Waits up to ten seconds for the asynchronous result, and requires the params string to
        // parse as JSON with SEND_OK and a non-empty msgId.
        verify(logicService, timeout(10000)).run(eq("someLogic"), argThat(p -> {
            JSONObject json = new JSONObject(p);
            return "SEND_OK".equals(json.getString("sendStatus")) && !json.getString("msgId").isEmpty();
        }));
    }

    @Test
    void asyncSendCallsFunctionOnSuccess() throws Exception {
        CompletableFuture<SendResult> done = new CompletableFuture<>();
        producer.asyncSend(TOPIC, "A", "function", done::complete);
        assertEquals(SendStatus.SEND_OK, done.get(10, TimeUnit.SECONDS).getSendStatus());
    }

    @Test
    void asyncSendFailureNeverCallsFunction() throws Exception {
        CompletableFuture<SendResult> done = new CompletableFuture<>();
        // The space makes the topic invalid, so only the failure path can run, and the fixed
        // three-second wait then shows the callback never fired.
        producer.asyncSend("bad topic", "A", "x", done::complete);
        Thread.sleep(3000);
        assertFalse(done.isDone());
    }

    @Test
    void sendOnewayReachesConsumer() throws Exception {
        String value = UUID.randomUUID().toString();
        producer.sendOneway(TOPIC, "A", value);
        assertNotNull(consume(value));
    }
}
