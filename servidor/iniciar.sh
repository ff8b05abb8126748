#!/usr/bin/env bash
# The store's MySQL server here: a local MariaDB on 127.0.0.1:3306 with the database locurabase,
# its schema and sample rows (locurabase.sql, loaded afresh) and the app's user UserR.
set -e
cd "$(dirname "$0")"
if ! command -v mariadbd >/dev/null; then
  apt-get update -qq && DEBIAN_FRONTEND=noninteractive apt-get install -y -qq mariadb-server mariadb-client >/dev/null
fi
if ! mysqladmin ping --silent >/dev/null 2>&1; then
  mkdir -p /run/mysqld && chown mysql:mysql /run/mysqld
  (mysqld_safe --bind-address=127.0.0.1 --port=3306 >/dev/null 2>&1 &)
  for i in $(seq 60); do mysqladmin ping --silent >/dev/null 2>&1 && break; sleep 1; done
fi
mysql -uroot < locurabase.sql
echo "MariaDB listo en 127.0.0.1:3306 (locurabase)"
