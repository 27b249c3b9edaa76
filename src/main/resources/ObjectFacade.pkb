CREATE OR REPLACE PACKAGE BODY ObjectFacade AS

    FUNCTION getClass(objId NUMBER) RETURN NUMBER IS
        result NUMBER;
    BEGIN
        SELECT Cls INTO result FROM Obj WHERE id = objId;
        RETURN result;
    END getClass;

    PROCEDURE clear(objId NUMBER, attName VARCHAR2) IS
    BEGIN
        DELETE FROM Att WHERE obj = objId AND nm = attName;
    END clear;

    PROCEDURE setNumber(objId NUMBER, attName VARCHAR2, val NUMBER) IS
    BEGIN
        clear(objId, attName);
        INSERT INTO Att (obj, nm, numVal) VALUES (objId, attName, val);
    END setNumber;

    PROCEDURE setString(objId NUMBER, attName VARCHAR2, val VARCHAR2) IS
    BEGIN
        clear(objId, attName);
        INSERT INTO Att (obj, nm, strVal) VALUES (objId, attName, val);
    END setString;

    PROCEDURE setText(objId NUMBER, attName VARCHAR2, val CLOB) IS
    BEGIN
        clear(objId, attName);
        INSERT INTO Att (obj, nm, txtVal) VALUES (objId, attName, val);
    END setText;

    PROCEDURE setDate(objId NUMBER, attName VARCHAR2, val DATE) IS
    BEGIN
        clear(objId, attName);
        INSERT INTO Att (obj, nm, dtVal) VALUES (objId, attName, val);
    END setDate;

    PROCEDURE setTimestamp(objId NUMBER, attName VARCHAR2, val TIMESTAMP) IS
    BEGIN
        clear(objId, attName);
        INSERT INTO Att (obj, nm, tsVal) VALUES (objId, attName, val);
    END setTimestamp;

    PROCEDURE setObject(objId NUMBER, attName VARCHAR2, valId NUMBER, valCls NUMBER) IS
    BEGIN
        clear(objId, attName);
        INSERT INTO Att (obj, nm, refId, refCls) VALUES (objId, attName, valId, valCls);
    END setObject;

    FUNCTION addEntry(objId NUMBER, attName VARCHAR2, valId NUMBER, valCls NUMBER) RETURN NUMBER IS
        result NUMBER;
    BEGIN
        SELECT ObjSeq.NEXTVAL INTO result FROM DUAL;
        INSERT INTO Ent (id, frm, nm, toId, toCls) VALUES (result, objId, attName, valId, valCls);
        RETURN result;
    END addEntry;

    PROCEDURE removeEntry(entryId NUMBER) IS
    BEGIN
        DELETE FROM Ent WHERE id = entryId;
    END removeEntry;

    FUNCTION getEntries(objId NUMBER, attName VARCHAR2) RETURN SYS_REFCURSOR IS
        result SYS_REFCURSOR;
    BEGIN
        OPEN result FOR SELECT toId, toCls, id FROM Ent WHERE frm = objId AND nm = attName ORDER BY id;
        RETURN result;
    END getEntries;

END ObjectFacade;
/
