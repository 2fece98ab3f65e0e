-- Belroria's tables (MariaDB). Load into an empty database:
--   mysql -uroot -e 'CREATE DATABASE belroria' && mysql -uroot belroria < db/schema.sql

CREATE TABLE SUBSCRIBERS (
	id varchar(50) PRIMARY KEY,
	date_created datetime,
	date_expire date,
	verified_date datetime,
	status varchar(2),
	type varchar(10),
	responsible_name varchar(100),
	responsible_email varchar(100),
	student_email varchar(100),
	student_zip varchar(20),
	comments text,
	password varchar(50),
	linked_account varchar(50),
	school_type varchar(20),
	time_zone_code varchar(20),
	check_geo_location int DEFAULT 0,
	sales_zone varchar(20),
	is_college int DEFAULT 0,
	payment_method varchar(5)
);

CREATE TABLE HA_ADMIN (
	subscriber_id varchar(50),
	user_name varchar(50)
);

CREATE TABLE SUBSCRIBERS_SERVICES (
	subscriber_id varchar(50),
	service_name varchar(50),
	date_created datetime,
	date_expire datetime,
	status varchar(2)
);

CREATE TABLE EMAIL_TEMPLATES (
	template_name varchar(50) PRIMARY KEY,
	template_text text,
	template_subject varchar(200),
	reply_to varchar(100)
);

CREATE TABLE TRANSACTIONS (
	email varchar(100),
	order_id varchar(50),
	subscriber_id varchar(50),
	comments text,
	trans_date date
);

CREATE TABLE BOOKINFO (
	textcode varchar(50) PRIMARY KEY,
	textname varchar(200) DEFAULT '',
	author varchar(200) DEFAULT '',
	publisher varchar(200) DEFAULT '',
	ISBN varchar(50) DEFAULT '',
	full_textname varchar(200) DEFAULT '',
	full_author varchar(200) DEFAULT '',
	full_publisher varchar(200) DEFAULT '',
	full_ISBN varchar(50) DEFAULT '',
	imagefile varchar(200) DEFAULT '',
	loadorder int DEFAULT 0,
	solutions_have_statement int DEFAULT 0
);

CREATE TABLE SOLUTIONS (
	problemindex varchar(100) PRIMARY KEY,
	booktitle varchar(50),
	solutionxml mediumtext,
	active int DEFAULT 1
);

CREATE TABLE TW_VIDEOS (
	set_number int,
	parent_id int,
	video_number int,
	title varchar(200),
	runtime varchar(20),
	online int DEFAULT 1
);

CREATE TABLE TW_TOC (
	id int PRIMARY KEY,
	subject varchar(100),
	title varchar(200)
);

CREATE TABLE HA_TEST_DEF (
	textcode varchar(50)
);

INSERT INTO EMAIL_TEMPLATES(template_name, template_subject, reply_to, template_text) VALUES
('Registration', 'Your Belroria registration', 'registration@mathsite.example',
'Dear $sub.responsibleName,

thank you for registering with Belroria. Your Belroria ID and password is $sub.password.

$accountStatus'),
('Registration_Catchup', 'Welcome to Catchup Math', 'registration@mathsite.example',
'Dear $sub.responsibleName,

welcome to Catchup Math. Your ID and password is $sub.password.

$accountStatus');
