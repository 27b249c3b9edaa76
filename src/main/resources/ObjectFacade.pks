CREATE OR REPLACE PACKAGE ObjectFacade AS
    FUNCTION getClass(objId NUMBER) RETURN NUMBER;
    PROCEDURE setNumber(objId NUMBER, attName VARCHAR2, val NUMBER);
    PROCEDURE setString(objId NUMBER, attName VARCHAR2, val VARCHAR2);
    PROCEDURE setText(objId NUMBER, attName VARCHAR2, val CLOB);
    PROCEDURE setDate(objId NUMBER, attName VARCHAR2, val DATE);
    PROCEDURE setTimestamp(objId NUMBER, attName VARCHAR2, val TIMESTAMP);
    PROCEDURE setObject(objId NUMBER, attName VARCHAR2, valId NUMBER, valCls NUMBER);
    FUNCTION addEntry(objId NUMBER, attName VARCHAR2, valId NUMBER, valCls NUMBER) RETURN NUMBER;
    PROCEDURE removeEntry(entryId NUMBER);
    FUNCTION getEntries(objId NUMBER, attName VARCHAR2) RETURN SYS_REFCURSOR;
END ObjectFacade;
/
