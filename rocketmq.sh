#!/usr/bin/env bash
# Starts RocketMQ's own NameServer (127.0.0.1:9876) and broker from the test-scope jars, in the background.
set -e
cd "$(dirname "$0")"
export ROCKETMQ_HOME=$PWD/target/rocketmq
mkdir -p "$ROCKETMQ_HOME"
mvn -q -B dependency:build-classpath -Dmdep.includeScope=test -Dmdep.outputFile=target/rocketmq/classpath
cd "$ROCKETMQ_HOME"
printf 'brokerIP1=127.0.0.1\nbrokerIP2=127.0.0.1\nstorePathRootDir=%s/store\n' "$PWD" > broker.conf
cp=$(cat classpath)
nohup java -cp "$cp" org.apache.rocketmq.namesrv.NamesrvStartup > namesrv.out 2>&1 &
nohup java -cp "$cp" org.apache.rocketmq.broker.BrokerStartup -n 127.0.0.1:9876 -c broker.conf > broker.out 2>&1 &
for i in $(seq 60); do grep -q 'boot success' broker.out && exit 0; sleep 1; done
cat broker.out; exit 1
