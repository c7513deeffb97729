-- Rows for trying the download against the stand-in message server: one project with the user
-- and password that stubs/messages.txt lists, and two buoys assigned to it.
INSERT INTO project (name, "user", password) VALUES ('1234', 'buoyuser', 'buoypass');
INSERT INTO buoy (platform_id, active) VALUES ('12345', true), ('54321', true);
INSERT INTO buoy_project (buoy, project, assigned) SELECT pk_buoy, pk_project, true FROM buoy, project;
