#!/usr/bin/env bash
# Installs MariaDB from Debian's packages when missing, starts it and creates the test databases and user.
set -euo pipefail
DB_USER="${DB_USER:-dwdao}"
DB_PASSWORD="${DB_PASSWORD:-dwdao}"
if ! command -v mariadbd >/dev/null 2>&1 && ! command -v mysqld >/dev/null 2>&1; then
  apt-get update
  DEBIAN_FRONTEND=noninteractive apt-get install -y mariadb-server
fi
service mariadb start || service mariadb restart
for i in $(seq 1 30); do mariadb -e 'select 1' >/dev/null 2>&1 && break; sleep 1; done
mariadb <<SQL
CREATE DATABASE IF NOT EXISTS dwdao;
CREATE DATABASE IF NOT EXISTS dwdao_tenant;
CREATE USER IF NOT EXISTS '${DB_USER}'@'localhost' IDENTIFIED BY '${DB_PASSWORD}';
CREATE USER IF NOT EXISTS '${DB_USER}'@'127.0.0.1' IDENTIFIED BY '${DB_PASSWORD}';
GRANT ALL PRIVILEGES ON dwdao.* TO '${DB_USER}'@'localhost';
GRANT ALL PRIVILEGES ON dwdao_tenant.* TO '${DB_USER}'@'localhost';
GRANT ALL PRIVILEGES ON dwdao.* TO '${DB_USER}'@'127.0.0.1';
GRANT ALL PRIVILEGES ON dwdao_tenant.* TO '${DB_USER}'@'127.0.0.1';
FLUSH PRIVILEGES;
SQL
