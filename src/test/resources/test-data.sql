INSERT INTO BOOKINFO(textcode, textname, author, publisher, ISBN, full_textname, full_author, full_publisher, full_ISBN, imagefile, loadorder, solutions_have_statement) VALUES
('alg1', 'Algebra 1', 'Smith', 'Pub', '111', 'Algebra 1: A Course in Equations', 'John Smith', 'Big Publishing', '978-111', 'alg1.gif', 1, 1),
('geo', 'Geometry', 'Jones', 'Small Press', '222', '', '', '', '', 'geo.gif', 2, 0),
('old', 'Old Arithmetic', 'Brown', 'Pub', '333', '', '', '', '', 'old.gif', 0, 0);

INSERT INTO SOLUTIONS(problemindex, booktitle, active, solutionxml) VALUES
('alg1_1_1', 'alg1', 1, '<solution guid="g111" label="Problem 1.1" path="alg1/ch1"><inputter compiler_version="2.0"/>
<statement><![CDATA[<p>Solve <img src="eq1.gif"/> with <img src="/img/abs.gif"/> and <a href="http://mathsite.example/x">x</a></p>]]></statement>
<step type="question"><![CDATA[<p>What is x?</p>]]></step><step type="step"><![CDATA[<p>Subtract 3</p>]]></step>
<step type="step"><![CDATA[<p>Divide</p>]]></step><step type="hint"><![CDATA[<p>Isolate x</p>]]></step>
<step type="proofstep"><![CDATA[<p>Check</p>]]></step><step type="note"><![CDATA[<p>Aside</p>]]></step></solution>'),
('alg1_1_2', 'alg1', 1, '<solution guid="g112" label="Problem 1.2" path="alg1/ch1"><inputter compiler_version="2.0"/>
<statement>Two steps only</statement><step type="step">one</step><step type="step">two</step></solution>'),
('alg1_1_3', 'alg1', 1, '<solution guid="g113" label="Problem 1.3" path="alg1/ch1"><inputter compiler_version="1.0"/>
<step type="step">one</step><step type="step">two</step><step type="step">three</step></solution>'),
('alg1_1_4', 'alg1', 0, '<solution guid="g114" label="Problem 1.4" path="alg1/ch1"><step type="step">one</step></solution>'),
('geo_1', 'geo', 1, '<solution guid="g1" label="Geo 1" path="geo"><statement>Angle</statement>
<step type="step">a</step><step type="step">b</step><step type="step">c</step></solution>');

INSERT INTO HA_TEST_DEF(textcode) VALUES ('alg1'), ('');

INSERT INTO TW_TOC(id, subject, title) VALUES (1, 'Algebra', 'Linear Equations'), (3, 'Geometry', 'Angles'), (23, 'Geometry', 'Triangles');
INSERT INTO TW_VIDEOS(set_number, parent_id, video_number, title, runtime, online) VALUES
(10, 1, 1, 'Solving for x', '3:20', 1), (10, 1, 1, 'Solving for x', '3:20', 1), (10, 1, 3, 'Solving for x', '4:00', 1),
(10, 1, 2, 'Offline video', '2:00', 0), (11, 2, 1, 'Video without group', '1:00', 1),
(1, 23, 5, 'Angle sums', '2:00', 1), (12, 3, 5, 'Angles', '2:00', 1);

INSERT INTO SUBSCRIBERS(id, date_created, status, type, student_email, password, comments) VALUES
('school1', now(), 'A', 'ST', 'school@mathsite.example', 'school1', ''),
('oldschool', now(), 'C', 'ST', 'old@mathsite.example', 'oldschool', '');
INSERT INTO SUBSCRIBERS_SERVICES(subscriber_id, service_name, date_created, date_expire, status) VALUES
('school1', 'video_school', now(), now() + INTERVAL 1 YEAR, 'A');
