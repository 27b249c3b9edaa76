CREATE OR REPLACE PACKAGE ManyServices AS
    -- the rows of the entries of a many field: object id, class id, entry id
    TYPE EntryCursor IS REF CURSOR;
END ManyServices;
/
