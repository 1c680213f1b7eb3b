/*
 * Sends string payloads to RocketMQ through a Spring RocketMQTemplate in three modes: synchronous
 * with a JSON result, asynchronous with a success callback, and one-way. Each send wraps the UTF-8
 * bytes of the value in a native Message with a fresh UUID key and a delivery time of 0, converts
 * it to a Spring message, and addresses it as "topic:tags". The asyncSend overload that takes a
 * logic name delegates to the Function overload, and its callback runs that logic through
 * LogicService with the JSON built by parseMsgResult.
 */
package com.af.v4.system.common.mq;

import com.af.v4.system.common.core.exception.ServiceException;
import com.af.v4.system.common.core.utils.uuid.IdUtils;
import com.af.v4.system.common.logic.service.LogicService;

import java.nio.charset.StandardCharsets;

import org.apache.rocketmq.client.producer.SendCallback;
import org.apache.rocketmq.client.producer.SendResult;
import org.apache.rocketmq.common.message.Message;
import org.apache.rocketmq.spring.core.RocketMQTemplate;
import org.apache.rocketmq.spring.support.RocketMQUtil;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class RocketMQProducer {
    public final static String DEFAULT_LOGIC_TOPIC = "AF_LOGIC_TOPIC";

    private static final Logger LOGGER = LoggerFactory.getLogger(RocketMQProducer.class);
    private final RocketMQTemplate rocketMQTemplate;
    private final LogicService logicService;

    public RocketMQProducer(RocketMQTemplate rocketMQTemplate, LogicService logicService) {
        this.rocketMQTemplate = rocketMQTemplate;
        this.logicService = logicService;
    }

    /**
     * 发送同步消息
     *
     * @param topic 主题
     * @param tags 标签
     * @param value 消息数据
     * @return {@link JSONObject}
     */
    public JSONObject syncSend(String topic, String tags, String value) {
        // A null value fails here with a NullPointerException before anything is sent.
        Message msg = new Message(topic, tags, value.getBytes(StandardCharsets.UTF_8));
        // A new key is generated on every call, so sending the same value twice still gives two
        // different keys.
        msg.setKeys(IdUtils.fastSimpleUUID());
        msg.setDeliverTimeMs(0 ); // 0 表示立即发送，可根据需求设置延迟时间，延迟消息
        // The template reads the part after the colon as the tag; topic "ORDER" with tags "paid"
        // gives destination "ORDER:paid". This call blocks until the send result comes back.
        SendResult sendResult = rocketMQTemplate.syncSend(topic+":"+tags, RocketMQUtil.convertToSpringMessage(msg));

        // Builds the same two fields as parseMsgResult, such as msgId plus a status name like
        // "SEND_OK".
        JSONObject result = new JSONObject();
        result.put("msgId", sendResult.getMsgId());
        result.put("sendStatus", sendResult.getSendStatus().name());
        return result;
    }

    /**
     * 异步发送默认队列消息
     *
     * @param topic 消息主题
     * @param tags 消息标签
     * @param value 消息数据
     * @param callbackLogicName 回调执行的方法
     */
    public void asyncSend(String topic, String tags, String value, String callbackLogicName) {
        asyncSend(topic,tags,value,sendResult -> {
            // The logic runs only on success and receives the result as a JSON string, not as an
            // object.
            logicService.run(callbackLogicName, parseMsgResult(sendResult).toString());
        });
    }

    /**
     * 异步发送队列消息
     *
     * @param topic 消息主题
     * @param tags 消息标签
     * @param value 消息数据
     * @param successFunction 回调执行的方法
     */
    public void asyncSend(String topic, String tags, String value, Function successFunction) {
        Message msg = new Message(topic,tags, value.getBytes(StandardCharsets.UTF_8));
        msg.setKeys(IdUtils.fastSimpleUUID());
        msg.setDeliverTimeMs(0 ); // 0 表示立即发送，可根据需求设置延迟时间，延迟消息
        // Returns at once; onSuccess or onException is invoked later by the client, not on the
        // caller's thread.
        rocketMQTemplate.asyncSend(topic+":"+tags, RocketMQUtil.convertToSpringMessage(msg), new SendCallback() {
            @Override
            public void onSuccess(SendResult sendResult) {
                successFunction.callback(sendResult);
            }

            @Override
            public void onException(Throwable e) {
                String msg = "队列消息发送失败";
                // Failure is logged with its cause.
                LOGGER.error(msg, e);
                throw new ServiceException(msg);
            }
        });
    }

    /**
     * 发送单向消息
     *
     * @param topic 主题
     * @param tags 标签
     * @param value 消息数据
     */
    public void sendOneway(String topic, String tags, String value) {
        Message msg = new Message(topic, tags, value.getBytes(StandardCharsets.UTF_8));
        msg.setKeys(IdUtils.fastSimpleUUID());
        msg.setDeliverTimeMs(0 ); // 0 表示立即发送，可根据需求设置延迟时间，延迟消息
        // Nothing is returned and no callback runs, so the caller cannot tell whether the broker
        // stored the message.
        rocketMQTemplate.sendOneWay(topic +":"+tags, RocketMQUtil.convertToSpringMessage(msg));
    }

    private JSONObject parseMsgResult(SendResult sendResult) {
        JSONObject result = new JSONObject();
        result.put("msgId", sendResult.getMsgId());
        // The status is stored as its enum constant name.
        result.put("sendStatus", sendResult.getSendStatus().name());
        return result;
    }

    /**
     * 队列消息回调处理方法
     */
    public interface Function {
        /**
         * Called only from onSuccess, with the result of one async send.
         */
        void callback(SendResult sendResult);
    }
}
