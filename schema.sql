-- Database of the buoy program (PostgreSQL): the tables and columns that Main's SQL uses.
CREATE TABLE project (
	pk_project serial PRIMARY KEY,
	name varchar(20) NOT NULL UNIQUE,
	"user" varchar(50),
	password varchar(50)
);

CREATE TABLE buoy (
	pk_buoy serial PRIMARY KEY,
	platform_id varchar(20) NOT NULL UNIQUE,
	active boolean NOT NULL DEFAULT true
);

CREATE TABLE buoy_project (
	buoy integer NOT NULL REFERENCES buoy,
	project integer NOT NULL REFERENCES project,
	assigned boolean NOT NULL DEFAULT true,
	PRIMARY KEY (buoy, project)
);

CREATE TABLE sensor_type (
	pk_sensor serial PRIMARY KEY,
	name varchar(30) NOT NULL UNIQUE
);

INSERT INTO sensor_type (name) VALUES ('temperatura'), ('conductividad'), ('salinidad');

-- A measure downloaded again is refused, so insertMeasureBD skips its sensor rows.
CREATE TABLE measure (
	pk_measure serial PRIMARY KEY,
	datetime timestamp NOT NULL,
	latitude double precision,
	longitude double precision,
	signal_power integer,
	buoy integer NOT NULL REFERENCES buoy,
	project integer NOT NULL REFERENCES project,
	UNIQUE (datetime, buoy)
);

CREATE TABLE measure_sensor (
	value double precision,
	measure integer NOT NULL REFERENCES measure,
	type integer NOT NULL REFERENCES sensor_type,
	PRIMARY KEY (measure, type)
);
